/*
 * Configures a request that fetches one product by its code and parses the reply into a Product;
 * the constructor only fills the inherited url, parser and callback fields.
 */
package it.drasadex.datatrack.api;

import android.content.Context;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.Product;

public class GetProductRequest extends BaseRequest<Product> {
    public GetProductRequest(Context context, String code, ResponseCallback<Product> callback) {
        super(context);
        // The code goes through encode before being embedded as a path segment.
        this.url = ApiConfig.getBaseUrl() + "api/app_warehouse/get_product/" + encode(code) + "/";
        this.parser = new Product.ProductParser();
        this.callback = callback;
    }
}
