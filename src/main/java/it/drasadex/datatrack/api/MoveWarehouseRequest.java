/*
 * Configures a POST that sends a StockTransfer to the warehouse move endpoint;
 * StockTransferSerializer turns the object into the payload, and the same object is kept as the
 * body.
 */
package it.drasadex.datatrack.api;

import android.content.Context;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.StockTransfer;

public class MoveWarehouseRequest extends BaseRequest<StockTransfer> {
    public MoveWarehouseRequest(Context context, StockTransfer stockTransfer, ResponseCallback<StockTransfer> callback) {
        super(context);
        this.url = ApiConfig.getBaseUrl() + "api/manage/warehouse/move/";
        // The parser is left null while hasBody is set, so the request carries data out through
        // the body and serializer rather than parsing a reply.
        this.parser = null;
        this.serializer = new StockTransfer.StockTransferSerializer();
        this.method = "POST";
        this.hasBody = true;
        this.callback = callback;
        this.body = stockTransfer;
    }
}
