/*
 * Models one order line during picking: the ordered quantity, a picked count moved one step at a
 * time, and checked and highlighted flags for display. fromJson builds the line from JSON through
 * Product.fromJson, which parses a kit's component lines by calling back into this same method.
 */
package it.drasadex.datatrack.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLine {

    private boolean highlighted;
    private Product product;
    /**
     * Nothing assigns this after initialisation, so getTotalQuantity returns quantity itself; for
     * example quantity 3 gives 3.
     */
    private int unitsPerProduct = 1;

    private int quantity;
    private int pickedQuantity;
    private boolean checked;

    public static OrderLine fromJson(JSONObject json) {
        OrderLine ol = new OrderLine();

        try {
            // The id is required but not stored; if it is missing, parsing stops here and a line
            // with quantity 0 and no product is returned.
            json.getInt("id");
            if (!json.isNull("quantity")) {
                ol.quantity = json.getInt("quantity");
            }
            if (!json.isNull("unit_price")) {
                json.getDouble("unit_price");
            }
            if (!json.isNull("product")) {
                ol.product = Product.fromJson(json.getJSONObject("product"));

                // Kit components are scaled by the quantity of this line
                if (ol.product.getLines() != null) {
                    for (OrderLine line : ol.product.getLines()) {
                        // For example a line of quantity 2 whose kit has a component of quantity 3
                        // gives that component 6. Only the product's direct lines are scaled here;
                        // deeper lines were scaled by their own parent line when parsed.
                        line.quantity = line.quantity * ol.quantity;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("DT-Order-fromJsonObject", e.toString());
        }

        return ol;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean hasPickedItems() {
        return pickedQuantity > 0;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean hasRemainingItems() {
        return pickedQuantity < quantity;
    }

    public Product getProduct() {
        return product;
    }

    public int getTotalQuantity() {
        return quantity * unitsPerProduct;
    }

    public int getPickedQuantity() {
        return pickedQuantity;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void decrementPicked() {
        if (pickedQuantity > 0) {
            pickedQuantity -= 1;
        }
    }

    public boolean isComplete() {
        // Needs both the check flag and a picked count equal to quantity; with quantity 0 a
        // checked line is complete without any picking.
        return checked && pickedQuantity == quantity;
    }

    public void incrementPicked() {
        // For a non-negative quantity the picked count stays within 0 to quantity, so
        // hasRemainingItems turns false exactly when the line is fully picked.
        if (pickedQuantity < quantity) {
            pickedQuantity += 1;
        }
    }

}
