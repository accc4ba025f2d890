/*
 * Handles the reply of a shelf lookup: it writes the found shelf into the search fragment's
 * srcShelf or dstShelf as the scan's flags say, shows the shelf code or a not-found text, and
 * dismisses the progress dialog on every path.
 */
package it.drasadex.datatrack;

import android.app.ProgressDialog;

import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.Dimensions;

import java.io.FileNotFoundException;

class ShelfLookupCallback implements ResponseCallback<Dimensions> {
    final ShelfScanCallback scanCallback;
    final ProgressDialog dialog;

    ShelfLookupCallback(ShelfScanCallback scanCallback, ProgressDialog dialog) {
        this.scanCallback = scanCallback;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Dimensions shelf) {
        // A null shelf leaves srcShelf and dstShelf unchanged and only shows the not-found text.
        if (shelf != null) {
            if (scanCallback.isSource)
                scanCallback.searchFragment.srcShelf = shelf;
            if (scanCallback.isDestination)
                scanCallback.searchFragment.dstShelf = shelf;
            scanCallback.shelfText.setText(shelf.getCode());
        } else {
            scanCallback.shelfText.setText(scanCallback.searchFragment.getString(R.string.shelf_notfound));
        }
        dialog.dismiss();
    }

    @Override
    public void onError(Exception e) {
        // An error clears the targeted field, so the dialog's confirm asks for a new scan.
        if (scanCallback.isSource)
            scanCallback.searchFragment.srcShelf = null;
        if (scanCallback.isDestination)
            scanCallback.searchFragment.dstShelf = null;
        if (e instanceof FileNotFoundException) {
            scanCallback.shelfText.setText(scanCallback.searchFragment.getString(R.string.shelf_notfound));
        } else {
            // Errors other than FileNotFoundException blank the text and hand over to the scan
            // callback's onComplete.
            scanCallback.shelfText.setText(null);
            scanCallback.onComplete();
        }
        dialog.dismiss();
    }
}
