/*
 * Configures a request to the warehouse info endpoint, whose reply is parsed into a BusinessUser;
 * it takes nothing beyond the context and callback.
 */
package it.drasadex.datatrack.api;

import android.content.Context;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.BusinessUser;

public class WarehouseInfoRequest extends BaseRequest<BusinessUser> {
    public WarehouseInfoRequest(Context context, ResponseCallback<BusinessUser> callback) {
        super(context)    ;
        // The URL is fixed, with no path or query parameters.
        this.url = ApiConfig.getBaseUrl() + "api/app_warehouse/info/";
        this.parser = new BusinessUser.BusinessUserParser();
        this.callback = callback;
    }
}
