/*
 * Stand-in for com.transsion.json.JsonUtil of the maker's JSON library, which no registry serves.
 * Hands on to Gson; a field marked @JsonField(name) takes that name in JSON.
 */
package com.transsion.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.transsion.json.annotation.JsonField;

import java.lang.reflect.Field;

public class JsonUtil {
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    JsonField field = f.getAnnotation(JsonField.class);
                    return field != null ? field.name() : f.getName();
                }
            })
            .create();

    /** The object as JSON; null fields are left out. */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The bean read from JSON, or null when the text is empty or not JSON for the class. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
