/*
 * Takes a scanned code from a result listener and starts a shelf lookup request for it. A progress
 * dialog is created first, and both the dialog and this object are handed to ShelfLookupCallback.
 * The fragment, the source and destination flags and the text view stored here go with this object
 * to that callback.
 */
package it.drasadex.datatrack;

import android.app.ProgressDialog;
import android.widget.TextView;

import it.drasadex.datatrack.api.GetShelfRequest;
import it.drasadex.datatrack.model.listener.ResultListener;
import it.drasadex.datatrack.utils.DialogHelper;

class ShelfScanCallback implements ResultListener<String> {
    final SearchFragment searchFragment;
    final boolean isSource;
    final boolean isDestination;
    final TextView shelfText;

    ShelfScanCallback(SearchFragment searchFragment, boolean isSource, boolean isDestination, TextView shelfText) {
        this.searchFragment = searchFragment;
        this.isSource = isSource;
        this.isDestination = isDestination;
        this.shelfText = shelfText;
    }

    @Override
    public void onComplete() {
        // Here onComplete counts as a failure: it only shows an error dialog asking the user to
        // retry.
        DialogHelper.showMessageDialog(searchFragment.activity, searchFragment.getString(R.string.error), searchFragment.getString(R.string.error_retry));
    }

    @Override
    public void onResult(String code) {
        final ProgressDialog progressDialog = DialogHelper.createProgressDialog(searchFragment.getActivity());
        GetShelfRequest request = new GetShelfRequest(searchFragment.getActivity().getApplicationContext(), code, new ShelfLookupCallback(this, progressDialog));
        request.execute();
    }
}
