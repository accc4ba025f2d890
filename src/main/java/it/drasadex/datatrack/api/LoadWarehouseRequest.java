/*
 * Configures a POST that sends a StockInput to the warehouse load endpoint; StockInputSerializer
 * turns the object into the payload, and the same object is kept as the body.
 */
package it.drasadex.datatrack.api;

import android.content.Context;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.StockInput;

public class LoadWarehouseRequest extends BaseRequest<StockInput> {
    public LoadWarehouseRequest(Context context, StockInput stockInput, ResponseCallback<StockInput> callback) {
        super(context);
        this.url = ApiConfig.getBaseUrl() + "api/manage/warehouse/load/";
        // No parser is set here, unlike the lookup requests; the body and serializer carry the
        // data instead.
        this.parser = null;
        this.serializer = new StockInput.StockInputSerializer();
        this.method = "POST";
        this.hasBody = true;
        this.callback = callback;
        this.body = stockInput;
    }
}
