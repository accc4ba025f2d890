/*
 * Checks the shape of one address JSON object: an integer id is required, and each optional field,
 * when present and not null, must read as a string. No value read is stored in the new instance,
 * so the caller gets an Address without data whether or not a check failed.
 */
package it.drasadex.datatrack.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Address {

    public static Address fromJson(JSONObject json) {
        Address a = new Address();

        try {
            json.getInt("id");
            if (!json.isNull("name")) {
                json.getString("name");
            }
            if (!json.isNull("street")) {
                json.getString("street");
            }
            if (!json.isNull("city")) {
                json.getString("city");
            }
            if (!json.isNull("zip")) {
                json.getString("zip");
            }
            if (!json.isNull("province")) {
                json.getString("province");
            }
            if (!json.isNull("country")) {
                json.getString("country");
            }
            if (!json.isNull("phone")) {
                json.getString("phone");
            }
        } catch (JSONException e) {
            // A missing id or a non-string field stops the checks at that key; the error is only
            // logged and the method still returns the instance.
            Log.e("DT-Address-fJsonObject", e.toString());
        }

        return a;
    }

}
