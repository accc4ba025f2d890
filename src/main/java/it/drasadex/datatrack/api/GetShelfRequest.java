/*
 * Configures a request that looks up a shelf by code; the reply is parsed as Dimensions rather
 * than a shelf type, so callers receive the shelf's dimensions.
 */
package it.drasadex.datatrack.api;

import android.content.Context;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.Dimensions;

public class GetShelfRequest extends BaseRequest<Dimensions> {
    public GetShelfRequest(Context context, String code, ResponseCallback<Dimensions> callback) {
        super(context);
        // The code goes through encode before being used as a path segment.
        this.url = ApiConfig.getBaseUrl() + "api/app_warehouse/get_shelf/" + encode(code) + "/";
        this.parser = new Dimensions.DimensionsParser();
        this.callback = callback;
    }
}
