/*
 * Holds a dimension code filled from a JSON object by the nested parser, which also passes depth,
 * height and width through their setters.
 */
package it.drasadex.datatrack.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.drasadex.datatrack.api.http.JsonParser;

public class Dimensions {

	private String code;

	public String getCode() {
		return code;
	}

	// Depth, height and width are read but not kept
	public void setDepth(int depth) {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setHeight(int height) {
	}

	public void setWidth(int width) {
	}

	public static class DimensionsParser implements JsonParser<Dimensions> {
		@Override
		public Dimensions parseArray(JSONArray array) { return null; }

		@Override
		public Dimensions parseObject(JSONObject object) {
			Dimensions dimensions = new Dimensions();

			// All four keys are required and read in order; a missing or non-integer dimension
			// still leaves the code set, while a missing code leaves the object empty, and in both
			// cases it is returned with the error swallowed.
			try {
                dimensions.setCode(object.getString("code"));
                dimensions.setDepth(object.getInt("depth"));
                dimensions.setHeight(object.getInt("height"));
                dimensions.setWidth(object.getInt("width"));
            } catch (JSONException e) { }

			return dimensions;
		}
	}

}
