/*
 * Tracks picking from one shelf for a product: the quantity on that shelf, a picked count kept
 * within 0 to quantity by incrementPick and decrementPick, and a checked flag. toJson reports the
 * product id, shelf code and both counts.
 */
package it.drasadex.datatrack.model;

import org.json.JSONObject;

public class ShelfItem {

	private Product product;
    private String shelfCode;
    private int quantity;
    private int quantityPick;
    
    private boolean checked;

    public ShelfItem(Product product, String shelfCode, int quantity) {
		this.product = product;
		this.shelfCode = shelfCode;
		this.quantity = quantity;
	}

	public void setChecked(boolean checked) { this.checked = checked; }

    public boolean hasPickedItems() {
    	return quantityPick > 0;
    }
    
    public boolean hasRemainingItems() {
    	return quantityPick < quantity;
    }

	public int getQuantity() {
    	return quantity;
    }

    public int getQuantityPick() {
    	return quantityPick;
    }

    public String getShelfCode() {
    	return shelfCode;
    }

	public boolean isChecked() { return checked; }

	public void decrementPick() {
		if (quantityPick > 0) {
			quantityPick -= 1;
		}
	}

	public void incrementPick() {
		// A shelf holding 4 units stops at 4 picks; further calls change nothing.
		if (quantityPick < quantity) {
			quantityPick += 1;
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			
        	// The product must be non-null; otherwise the broad catch swallows the exception and
        	// the object comes back with no keys.
        	json.put("product_id", product.getId());
        	json.put("shelf_code", shelfCode);
        	json.put("quantity", quantity);
        	json.put("quantity_pick", quantityPick);
        	
        } catch (Exception e) {
        }
		
		return json;
	}
	
}
