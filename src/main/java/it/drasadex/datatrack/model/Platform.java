/*
 * Builds a platform from JSON and keeps only its name. A missing "id" throws before the name is
 * read, and that exception is swallowed, which leaves the name null.
 */
package it.drasadex.datatrack.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Platform {

    private String name;

    private Platform() {}

    public static Platform fromJson(JSONObject json) {
        Platform platform = new Platform();

        try {
            json.getInt("id");
            if (!json.isNull("name")) {
                platform.name = json.getString("name");
            }
        } catch (JSONException e) {}

        return platform;
    }

    public String getName() {
        return name;
    }

}
