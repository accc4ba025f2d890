/*
 * Collects the fields of a stock entry through setters and turns them into a JSON string through
 * the nested Serializer.
 */
package it.drasadex.datatrack.model;

import org.json.JSONException;
import org.json.JSONObject;

import it.drasadex.datatrack.api.http.Serializer;

public class StockInput {
	
	private int quantity;
	private String notes;
	private int product;
	private String shelf;
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			
			// Unset ints are written as 0 and unset strings are omitted, since put with null
			// removes the key; e.g. only setProduct(5) and setQuantity(2) give product 5 and
			// quantity 2 with no notes or shelf.
			json.put("quantity", quantity);
	        json.put("notes", notes);
	        json.put("product", product);
	        json.put("shelf", shelf);

        } catch (JSONException e) {
        }
		
		return json;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setProduct(int product) {
		this.product = product;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setShelf(String shelf) {
		this.shelf = shelf;
	}

	public static class StockInputSerializer implements Serializer<StockInput> {
		@Override
		public String serialize(StockInput data) {
			return data.toJson().toString();
		}
	}

}
