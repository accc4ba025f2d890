/*
 * Holds a business name and picture parsed from JSON and writes them back with the same keys, so
 * toJson output can be read again by fromJson. The nested parser lets the HTTP layer build one
 * from a JSON object.
 */
package it.drasadex.datatrack.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.drasadex.datatrack.api.http.JsonParser;

public class BusinessUser {

	private String businessName;
	private String picture;


	public BusinessUser() {}

	public BusinessUser(String businessName, String picture) {
		this.businessName = businessName;
		this.picture = picture;
	}

	/**
	 * Returns null only when the text is not a JSON object; otherwise it delegates to fromJson,
	 * which always returns an instance.
	 */
	public static BusinessUser fromJsonString(String jsonString) {
		BusinessUser user = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			user = fromJson(json);
		} catch (JSONException e) {}

		return user;
	}
	
	/**
	 * Absent or null keys leave the field null; a non-string value stops reading at that key, logs
	 * it, and keeps any field already set.
	 */
	public static BusinessUser fromJson(JSONObject json) {
		BusinessUser bu = new BusinessUser();
		
		try {
			if (!json.isNull("business_name")) {
				bu.businessName = json.getString("business_name");
			}
			if (!json.isNull("picture")) {
				bu.picture = json.getString("picture");
			}
		} catch (JSONException e) {
			Log.e("DT-User-fromJsonObject", e.toString());
		}
		
		return bu;
	}
	
	public String getBusinessName() {
		return businessName;
	}
	
	public String getPicture() {
		return picture;
	}

	/**
	 * A null field passed to put removes the key instead of storing null, so an unset picture is
	 * simply absent from the output.
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();

		try {
			object.put("business_name", businessName);
			object.put("picture", picture);
		} catch (JSONException e) {

		}

		return object;
	}

	public static class BusinessUserParser implements JsonParser<BusinessUser> {
		@Override
		public BusinessUser parseArray(JSONArray array) { return null; }

		@Override
		public BusinessUser parseObject(JSONObject object) {
			return fromJson(object);
		}
	}
	
}
