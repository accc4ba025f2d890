/*
 * Checks a customer JSON object for an integer id and string-readable fullname, username, phone
 * and email when present; nothing read is kept, and any JSONException is logged before the new
 * Customer is returned.
 */
package it.drasadex.datatrack.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer {

    public static Customer fromJson(JSONObject json) {
        Customer c = new Customer();

        try {
            json.getInt("id");
            if (!json.isNull("fullname")) {
                json.getString("fullname");
            }
            if (!json.isNull("username")) {
                json.getString("username");
            }
            if (!json.isNull("phone")) {
                json.getString("phone");
            }
            if (!json.isNull("email")) {
                json.getString("email");
            }
        } catch (JSONException e) {
            Log.e("DT-Customer-fJsonObject", e.toString());
        }

        return c;
    }

}
