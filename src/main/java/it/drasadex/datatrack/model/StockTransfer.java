/*
 * Collects the fields of a stock transfer through setters and writes them as a JSON object, which
 * the nested serializer turns into a string for an HTTP request.
 */
package it.drasadex.datatrack.model;

import org.json.JSONException;
import org.json.JSONObject;

import it.drasadex.datatrack.api.http.Serializer;

public class StockTransfer {
	
	private int quantity;
	private int product;
	private String notes;
	private String sourceShelf;
	private String destShelf;
	
	/**
	 * With org.json, putting a null value removes the key, so notes or shelves never set are left
	 * out of the JSON rather than sent as null. quantity and product are ints, so they go out as 0
	 * when unset.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			
			json.put("quantity", quantity);
	        json.put("notes", notes);
	        json.put("product", product);
	        json.put("source_shelf", sourceShelf);
	        json.put("dest_shelf", this.destShelf);

        } catch (JSONException e) {
        }
		
		return json;
	}

	public void setDestShelf(String shelf) {
		destShelf = shelf;
	}

	public void setProduct(int product) {
		this.product = product;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setSourceShelf(String sourceShelf) {
		this.sourceShelf = sourceShelf;
	}

	public static final class StockTransferSerializer implements Serializer<StockTransfer> {
	    @Override
	    public String serialize(StockTransfer data) { return data.toJson().toString(); }
    }

}
