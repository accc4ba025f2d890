/*
 * Converts a JSON reply, either an array or an object, into a value of type T.
 */
package it.drasadex.datatrack.api.http;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonParser<T> {
    T parseArray(JSONArray model);
    T parseObject(JSONObject model);
}
