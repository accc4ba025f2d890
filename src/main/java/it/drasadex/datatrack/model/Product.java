/*
 * Parses a product JSON object into identifiers, text fields, a kit flag, component order lines
 * and shelf placements. Component lines come from OrderLine.fromJson and are marked highlighted,
 * and each shelf entry becomes a ShelfItem pointing back to this product. Instances come only from
 * fromJson because the constructor is private; getSkuSummary turns the SKU list into one display
 * string.
 */
package it.drasadex.datatrack.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.drasadex.datatrack.api.http.JsonParser;

public class Product {

	private int id;
	private boolean kit;

	private String picture;

	private ArrayList<String> skus;
	private String sku;
	private String barcode;
	private String description;
	private String brand;
	private String model;

	private ArrayList<ShelfItem> shelves;
	private ArrayList<OrderLine> lines;

	private Product() {}

	public static Product fromJson(JSONObject json) {
		Product product = new Product();
		
		try {

			// The id is required, and one catch covers every key, so any failure returns the
			// product with only the fields read before it; a bad skus array, for instance, leaves
			// description, brand, lines and shelves null.
			product.id = json.getInt("id");
			if (!json.isNull("barcode")) {
				product.barcode = json.getString("barcode");
			}
			if (!json.isNull("sku")) {
				product.sku = json.getString("sku");
			}
			if (!json.isNull("skus")) {
				product.skus = new ArrayList<>();
				JSONArray skuArray = json.getJSONArray("skus");
				for (int i=0; i<skuArray.length(); i++) {
					// Each skus entry must be an object carrying a string sku key.
					JSONObject skuObject = skuArray.getJSONObject(i);
					product.skus.add(skuObject.getString("sku"));
				}
			}
			// Read after sku, so when both keys are present main_sku is the value kept and the one
			// getSkuSummary falls back to.
			if (!json.isNull("main_sku")) {
				product.sku = json.getString("main_sku");
			}
			if (!json.isNull("mago_code")) {
				json.getString("mago_code");
			}
			if (!json.isNull("description")) {
				product.description = json.getString("description");
			}
			if (!json.isNull("brand")) {
				product.brand = json.getString("brand");
			}
			if (!json.isNull("model")) {
				product.model = json.getString("model");
			}
			if (!json.isNull("kit")) {
				product.kit = json.getBoolean("kit");
			}

			if (!json.isNull("quantity_sellable")) {
				json.getInt("quantity_sellable");
			}

			if (!json.isNull("quantity_warehouse")) {
				json.getInt("quantity_warehouse");
			}

			if (!json.isNull("lines")) {
				product.lines = new ArrayList<>();
				JSONArray lineArray = json.getJSONArray("lines");
				for (int i=0; i<lineArray.length(); i++) {
					// Component lines are parsed recursively and flagged highlighted; their
					// quantities are scaled afterwards by the OrderLine that owns this product.
					OrderLine line = OrderLine.fromJson(lineArray.getJSONObject(i));
					line.setHighlighted(true);
					product.lines.add(line);
				}
			}

			if (!json.isNull("on_shelfs")) {
				JSONArray shelvesJSON = json.getJSONArray("on_shelfs");
				product.shelves = new ArrayList<>();
				for (int i=0; i<shelvesJSON.length(); i++) {
					JSONObject shelf = shelvesJSON.getJSONObject(i);
					// The shelf name becomes the ShelfItem code and value its quantity on that
					// shelf; the picked count starts at zero.
					ShelfItem item = new ShelfItem(product, shelf.getString("name"), shelf.getInt("value"));
					product.shelves.add(item);
				}
			}

			if (!json.isNull("quantity_warehouse")) {
				json.getInt("quantity_warehouse");
			}

			if (!json.isNull("pictures")) {
				JSONObject pictures = json.getJSONObject("pictures");
				// Only the picture key of the pictures object is used; if that key is missing the
				// exception ends parsing, but no field is read after it.
				product.picture = pictures.getString("picture");
			}

		} catch (JSONException e) {}
		
		return product;
	}

	/**
	 * Falls back to sku when skus is null or empty; otherwise entries are joined with a comma and
	 * space, e.g. A1 and B2 give "A1, B2" and sku is not used.
	 */
	public String getSkuSummary() {
		if (skus == null || skus.size() <= 0) {
			return sku;
		}

		StringBuilder builder = new StringBuilder();
		for (int i=0; i<skus.size(); i++) {
			builder.append(skus.get(i));
			if (i != skus.size() - 1) {
				builder.append(", ");
			}
		}

		return builder.toString();

	}

	public String getBarcode() {
		return barcode;
	}
	
	public String getBrand() {
		return brand;
	}

	public String getDescription() {
		return description;
	}
	
	public int getId() {
		return id;
	}

	public ArrayList<OrderLine> getLines() {
		return lines;
	}

	public String getModel() {
		return model;
	}

	public ArrayList<ShelfItem> getShelves() {
		return shelves;
	}
	
	public String getPicture() {
		return picture;
	}

	public boolean isKit() {
		return kit;
	}

	public static class ProductParser implements JsonParser<Product> {
		@Override
		public Product parseArray(JSONArray array) { return null; }
		@Override
		public Product parseObject(JSONObject object) {
			return Product.fromJson(object);
		}
	}
	
}
