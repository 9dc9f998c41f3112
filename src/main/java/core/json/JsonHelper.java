/*
 * Converts between objects and JSON with one shared default Gson instance.
 */
package core.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Objects to JSON and back.
 */
public class JsonHelper {
    private static final Gson gson = new Gson();

    /** The object the JSON describes; null when the JSON does not parse. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Only parse errors become null here; a null or empty json string also yields null
            // from Gson.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
