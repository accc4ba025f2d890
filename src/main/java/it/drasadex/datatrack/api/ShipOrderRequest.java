/*
 * Prepares a PUT to the ship-order endpoint, addressed by the list's order id, that sends the item
 * list as a JSON body.
 */
package it.drasadex.datatrack.api;

import android.content.Context;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.ItemList;

public class ShipOrderRequest extends BaseRequest<ItemList> {
    public ShipOrderRequest(Context context, ItemList itemList, ResponseCallback<ItemList> callback) {
        super(context);
        this.url = ApiConfig.getBaseUrl() + "api/app_warehouse/ship_order/" + itemList.getOrderId() + "/";
        // With no parser and no download path, a successful reply is not read and onSuccess
        // receives null.
        this.parser = null;
        this.serializer = new ItemList.ItemListSerializer();
        this.method = "PUT";
        this.hasBody = true;
        this.callback = callback;
        this.body = itemList;
    }
}
