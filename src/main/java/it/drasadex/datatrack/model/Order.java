/*
 * Parses order JSON into Order objects through two parser classes, one for a single object and one
 * for an array, and both call fromJson. Each order keeps its lines, and countPickedLines and
 * countUnits derive their counts from them, expanding kit products into their inner lines. The
 * checked and fullyAllocated flags are only set from outside through their setters. toSortParam
 * maps Italian sort labels to sort field strings.
 */
package it.drasadex.datatrack.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.drasadex.datatrack.api.http.JsonParser;
import it.drasadex.datatrack.utils.DateFormatter;

public class Order {

    private int id;
    private String paymentDate;
    private String locTrackingNumber;
    private Platform platform;
    private String platformName;

    private boolean checked;
    private boolean fullyAllocated = false;

    private ArrayList<OrderLine> lines = new ArrayList<>();

    /**
     * A leading minus marks the descending variant of a field. Any label not listed, such as an
     * empty string, falls back to "-id", and a null label throws NullPointerException from the
     * switch.
     */
    public static final String toSortParam(String from) {
        switch (from) {
            case "Più recenti": return "-creation_date";
            case "Meno recenti": return "creation_date";
            case "Nome piattaforma": return "platform__name";
            case "Nome piattaforma (decrescente)": return "-platform__name";
            case "Tracking number": return "loc_tracking_number";
            case "Tracking number (decrescente)": return "-loc_tracking_number";
        }

        return "-id";
    }

    /**
     * A JSONException from any read is logged, and the partly filled Order is still returned.
     * Fields after the failing read keep their defaults: id 0, null strings and platform, and
     * whatever lines were added so far.
     */
    private static Order fromJson(JSONObject json) {
        Order o = new Order();

        try {

            // "id" is required, so a missing or non-numeric id throws here and no other field is
            // read.
            o.id = json.getInt("id");
            if (!json.isNull("creation_date")) {
                json.getString("creation_date");
            }
            if (!json.isNull("loc_tracking_number")) {
                o.locTrackingNumber = json.getString("loc_tracking_number");
            }
            if (!json.isNull("buyer_notes")) {
                json.getString("buyer_notes");
            }
            if (!json.isNull("payment_date")) {
                o.paymentDate = json.getString("payment_date");
            }
            if (!json.isNull("shipment_date")) {
                json.getString("shipment_date");
            }
            if (!json.isNull("total_amount")) {
                json.getDouble("total_amount");
            }

            if (!json.isNull("payment_method")) {
                PaymentMethod.fromJson(json.getJSONObject("payment_method"));
            }

            if (!json.isNull("customer")) {
                Customer.fromJson(json.getJSONObject("customer"));
            }

            if (!json.isNull("delivery_address")) {
                Address.fromJson(json.getJSONObject("delivery_address"));
            }

            if (!json.isNull("platform")) {
                o.platform = Platform.fromJson(json.getJSONObject("platform"));
            }

            if (!json.isNull("platform_name")) {
                o.platformName = json.getString("platform_name");
            }

            if (!json.isNull("shipment_id")) {
                json.getInt("shipment_id");
            }

            if (!json.isNull("lines")) {
                JSONArray linesJSON = json.getJSONArray("lines");
                for (int i = 0; i < linesJSON.length(); ++i) {
                    OrderLine ol = OrderLine.fromJson(linesJSON.getJSONObject(i));
                    o.lines.add(ol);
                }
            }
        } catch (JSONException e) {
            Log.e("DT-Order-fromJsonObject", e.toString());
        }

        return o;
    }

    /**
     * A line with no product is skipped. A non-kit line counts once if complete, and a kit adds
     * one per complete inner line of its product. For example, one complete simple line plus a kit
     * with 3 inner lines, 2 complete, gives 3.
     */
    public int countPickedLines() {
        int count = 0;
        for (OrderLine line : getLines()) {
            Product p = line.getProduct();
            if (p == null) continue;

            if (!p.isKit()) {
                if (line.isComplete()) {
                    count += 1;
                }
                continue;
            }

            for (OrderLine innerLine : p.getLines()) {
                if (innerLine.isComplete()) count += 1;
            }
        }
        return count;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public void setFullyAllocated(boolean fullyAllocated) {
        this.fullyAllocated = fullyAllocated;
    }

    /**
     * Returns the order's own list, so changes made by a caller change this order.
     */
    public ArrayList<OrderLine> getLines() {
        return lines;
    }

    /**
     * Uses the same expansion as countPickedLines but ignores completion, and each line adds
     * exactly one. The example there gives 1 + 3 = 4.
     */
    public int countUnits() {
        int units = 0;

        for (OrderLine line : lines) {
            Product p = line.getProduct();
            if (p == null) continue;

            if (!p.isKit()) {
                units += 1;
                continue;
            }

            for (OrderLine l : p.getLines()) {
                units += 1;
            }
        }

        return units;
    }

    public String getLocTrackingNumber() {
        return locTrackingNumber;
    }

    public String getFormattedPaymentDate() {
        return DateFormatter.formatDateTime(paymentDate);
    }

    /**
     * A parsed platform object takes precedence over the plain "platform_name" string, even when
     * that object's name is null.
     */
    public String getPlatformName() {
        return platform != null ? platform.getName() : platformName;
    }

    public String getFormattedPaymentTime() {
        return DateFormatter.formatDateShort(paymentDate);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isFullyAllocated() {
        return fullyAllocated;
    }

    /**
     * Only parseObject builds an order; parseArray returns null.
     */
    public static class OrderParser implements JsonParser<Order> {
        @Override
        public Order parseArray(JSONArray array) { return null; }

        @Override
        public Order parseObject(JSONObject object) {
            return fromJson(object);
        }
    }

    public static class OrderListParser implements JsonParser<ArrayList<Order>> {
        @Override
        public ArrayList<Order> parseObject(JSONObject object) {  return null; }

        /**
         * An element that is not a JSON object is logged and skipped, so the list can be shorter
         * than the array but keeps its order.
         */
        @Override
        public ArrayList<Order> parseArray(JSONArray array) {
            ArrayList<Order> orders = new ArrayList<>();

            for (int i = 0; i < array.length(); ++i) {
                try {
                    orders.add(fromJson(array.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.e("DT-OrderMultiJSONParser", e.toString());
                }
            }

            return orders;
        }
    }

}
