/*
 * Represents a user with login details, session token, picture, superuser flag, server URL and
 * instance identifier. fromJson and toJson use matching keys, so a saved user can be read back
 * unchanged. The constructor fills the login fields, while copyFrom later takes over token,
 * picture and superuser from another User. The nested serializer and parser adapt these
 * conversions to the HTTP layer.
 */
package it.drasadex.datatrack.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.drasadex.datatrack.api.http.JsonParser;
import it.drasadex.datatrack.api.http.Serializer;

public class User {

	private String username;
	private String password;
	private String pin;

	private String picture;
	private String urlBase;

	private String token;
	private String instanceIdentifier;

	private boolean superuser;
	
	public User() {}
	
	public User(String username, String password, String urlBase, String instanceIdentifier) {
		this.username = username;
		this.password = password;
		this.urlBase = urlBase;
		this.instanceIdentifier = instanceIdentifier;
	}
	
	/**
	 * Every key is optional; a value of the wrong type stops reading, keeps the fields already
	 * set, logs the error and returns the partial user.
	 */
	public static User fromJson(JSONObject json) {
		User user = new User();
		
		try {
			if (!json.isNull("username")) {
                user.username = json.getString("username");
            }
			if (!json.isNull("password")) {
                user.password = json.getString("password");
            }
			if (!json.isNull("pin")) {
                user.pin = json.getString("pin");
            }

			if (!json.isNull("token")) {
				user.token = json.getString("token");
			}
			if (!json.isNull("picture")) {
                user.picture = json.getString("picture");
            }

			if (!json.isNull("is_superuser")) {
                user.superuser = json.getBoolean("is_superuser");
            }
			if (!json.isNull("url_base")) {
                user.urlBase = json.getString("url_base");
            }
            if (!json.isNull("instance_identifier")) {
                user.instanceIdentifier = json.getString("instance_identifier");
            }

		} catch (JSONException e) {
			Log.e("DT-User-fromJsonObject", e.toString());
		}
		
		return user;
	}

	/**
	 * Unlike fromJson, which always returns an instance, this returns null when the text itself is
	 * not a JSON object.
	 */
	public static User fromJsonString(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			return fromJson(jsonObject);
		} catch (JSONException e) { }

		return null;
	}

	public String getKey() {
	    // The literal nd is used when no identifier is set, so identifier x and username bob give
	    // x_bob; a null username appends the text null.
	    String identifier = instanceIdentifier == null ? "nd" : instanceIdentifier;
	    return identifier + "_" + username;
    }

	/**
	 * Copies only token, picture and superuser; this user's username, password, pin, URL base and
	 * identifier are kept.
	 */
	public void copyFrom(User user) {
		this.token = user.token;
		this.picture = user.picture;
		this.superuser = user.superuser;
	}

    public void setInstanceIdentifier(String instanceIdentifier) {
        this.instanceIdentifier = instanceIdentifier;
    }

	public String getInstanceIdentifier() { return instanceIdentifier; }

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPassword() {
		return password;
	}

	public void setUrlBase(String apiUrl) {
		this.urlBase = apiUrl;
	}

	public String getPicture() {
		return picture;
	}

	public String getPin() {
		return pin;
	}

	public String getToken() {
		return token;
	}
	
	public String getUrlBase() {
		return urlBase;
	}
	
	public String getUsername() {
		return username;
	}
	
	/**
	 * Null strings are left out because put with null removes the key, and superuser is always
	 * written, so fromJson restores the same values.
	 */
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		
		try {
		    data.put("username", username);
		    data.put("password", password);
		    data.put("pin", pin);

		    data.put("token", token);
            data.put("picture", picture);

            data.put("is_superuser", superuser);
		    data.put("url_base", urlBase);

			data.put("instance_identifier", instanceIdentifier);

		} catch (JSONException e) {}
		
		return data;
	}
	
	public static class UserSerializer implements Serializer<User> {
		@Override
		public String serialize(User data) {
			return data.toJson().toString();
		}
	}
	
	public static class UserParser implements JsonParser<User> {
		@Override
		public User parseArray(JSONArray array) { return null; }
		
		@Override
		public User parseObject(JSONObject object) {
			return User.fromJson(object);
		}
	}

}
