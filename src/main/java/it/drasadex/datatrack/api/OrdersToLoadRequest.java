/*
 * Configures a request for the list of orders to load, with optional server-side sorting, and
 * parses the reply as an array into ArrayList<Order>.
 */
package it.drasadex.datatrack.api;

import android.content.Context;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.Order;

import java.util.ArrayList;

public class OrdersToLoadRequest extends BaseRequest<ArrayList<Order>> {
    public OrdersToLoadRequest(Context context, String ordering, ResponseCallback<ArrayList<Order>> callback) {
        super(context);
        this.url = ApiConfig.getBaseUrl() + "api/app_warehouse/orders_to_load/";
        // A null ordering leaves out the query string; a non-null value is appended unencoded, so
        // "date" gives orders_to_load/?ordering=date.
        if (ordering != null) {
            this.url += "?ordering=" + ordering;
        }
        this.parser = new Order.OrderListParser();
        this.callback = callback;
        // Set together with the list parser, since this reply holds many orders.
        this.parseArray = true;
    }
}
