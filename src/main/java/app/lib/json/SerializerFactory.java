/*
 * Holds one Gson, built when the class loads, that every caller shares.
 */
package app.lib.json;

import com.google.gson.Gson;

/**
 * The app's shared Gson.
 */
public final class SerializerFactory {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
