package com.renlatro.common.helpers;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text to and from objects with Gson. Field names are the JSON keys; @SerializedName gives a
 * field its key and the aliases read into it.
 */
public class Json {
    private static final Gson gson = new Gson();

    public static String serialize(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null or empty text gives null.
     */
    public static <T> T deSerialize(String json, Class<T> clazz) throws ClassNotFoundException {
        return gson.fromJson(json, clazz);
    }

    public static <T> T deSerialize(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
