/*
 * Static helpers over one shared Gson instance for turning JSON into objects and back. Parse
 * failures come back as null instead of being thrown.
 */
package org.hm.aloha.framework.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson 的 JSON 与对象互转
 */
public class GsonParser {
    private static final Gson GSON = new Gson();

    private GsonParser() {
    }

    /**
     * JSON 为 null、"null" 或无法解析时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        // Malformed JSON raises JsonSyntaxException, a subclass of JsonParseException, so it also
        // ends up as null.
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        // A null object is written as the text null.
        return GSON.toJson(object);
    }
}
