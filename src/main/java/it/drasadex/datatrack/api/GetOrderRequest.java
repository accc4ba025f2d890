/*
 * Configures a request that fetches one order by numeric id and parses the reply into an Order, by
 * filling the inherited url, parser and callback fields.
 */
package it.drasadex.datatrack.api;

import android.content.Context;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.Order;

public class GetOrderRequest extends BaseRequest<Order> {
    public GetOrderRequest(Context context, int id, ResponseCallback<Order> callback) {
        super(context);
        // The id goes through encodeInt before becoming a path segment.
        this.url = ApiConfig.getBaseUrl() + "api/app_warehouse/get_order/" + encodeInt(id) + "/";
        this.parser = new Order.OrderParser();
        this.callback = callback;
    }
}
