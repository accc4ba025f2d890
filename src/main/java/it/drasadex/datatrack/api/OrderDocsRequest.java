/*
 * Configures a request that saves an order's documents as a PDF in the public Downloads directory,
 * and reports the saved file path to the caller instead of the raw result.
 */
package it.drasadex.datatrack.api;

import android.content.Context;
import android.os.Environment;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;

public class OrderDocsRequest extends BaseRequest<String> {
    public OrderDocsRequest(Context context, int id, ResponseCallback<String> userCallback) {
        super(context);
        // Unlike GetOrderRequest, the id is appended as plain decimal text without encodeInt.
        this.url = ApiConfig.getBaseUrl() + "api/app_warehouse/order_docs/" + id + "/";
        // For id 42 this gives <Downloads>/Ordine_42.pdf, so the same id always maps to the same
        // file.
        this.downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Ordine_" + id + ".pdf";

        this.callback = new ResponseCallback<String>() {
            @Override
            public void onError(Exception error) {
                userCallback.onError(error);
            }

            @Override
            public void onSuccess(String result) {
                // The inner result is ignored; the caller gets downloadPath instead.
                userCallback.onSuccess(downloadPath);
            }
        };
    }
}
