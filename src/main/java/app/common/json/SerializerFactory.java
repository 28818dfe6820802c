/*
 * Holds one Gson, built when the class loads and handed to every caller.
 */
package app.common.json;

import com.google.gson.Gson;

/**
 * The app's JSON serializer.
 */
public class SerializerFactory {

    private static final Gson GSON = new Gson();

    public static Gson getSerializer() {
        return GSON;
    }
}
