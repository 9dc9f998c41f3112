/*
 * Writes objects as indented JSON through one shared pretty-printing Gson.
 */
package core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON helpers.
 */
public class JsonUtil {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /** The object as indented JSON, or null when it cannot be written. */
    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (RuntimeException | StackOverflowError e) {
            return null;
        }
    }
}
