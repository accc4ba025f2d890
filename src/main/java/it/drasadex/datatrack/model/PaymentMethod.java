/*
 * Checks that a payment method JSON object has an integer id and, when present, a string name;
 * neither is stored, and errors are only logged before the new instance is returned.
 */
package it.drasadex.datatrack.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod {

    public static PaymentMethod fromJson(JSONObject json) {
        PaymentMethod pm = new PaymentMethod();

        try {
            json.getInt("id");
            if (!json.isNull("name")) {
                json.getString("name");
            }
        } catch (JSONException e) {
            Log.e("DT-PaymMeth-fJsonObject", e.toString());
        }

        return pm;
    }

}
