/*
 * Wraps a list of shelf items and an order id, and turns the items into a JSON body for an HTTP
 * serializer. toJson puts each item's own JSON into an "items" array, and the nested serializer
 * returns that object as a string; the order id is not written into the JSON.
 */
package it.drasadex.datatrack.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import it.drasadex.datatrack.api.http.Serializer;

public class ItemList {
	
	private int orderId;
	
	private ArrayList<ShelfItem> items;
	
	public ItemList(ArrayList<ShelfItem> items, int orderId) {
		this.items = items;
		this.orderId = orderId;
	}
	
	public int getOrderId() {
		return orderId;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		// Any exception while building the array is swallowed, so the result may be an empty
		// object with no "items" key.
		try {
			
			JSONArray jsonArray = new JSONArray();
			Iterator<ShelfItem> i = items.iterator();		
		
			while (i.hasNext()) {
				ShelfItem item = i.next();
				jsonArray.put(item.toJson());
			}
			
	        json.put("items", jsonArray);
	
		} catch (Exception e) {
        }
		
		return json;
	}
	
	public static class ItemListSerializer implements Serializer<ItemList> {
		@Override
		public String serialize(ItemList data) {
			return data.toJson().toString();
		}
	}
	
}
