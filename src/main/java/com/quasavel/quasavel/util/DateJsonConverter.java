/*
 * Gson adapter that writes and reads java.util.Date through one SimpleDateFormat pattern.
 */
package com.quasavel.quasavel.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates in the server's JSON form, yyyy-MM-dd'T'HH:mm:ss.SSSZ.
 */
public class DateJsonConverter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Z matches an offset such as -0300, so text that ends in a literal Z or lacks milliseconds
     * fails to parse.
     */
    private static final String FORMATO = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    @Override
    public JsonElement serialize(Date data, Type tipo, JsonSerializationContext context) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; it uses the
        // device's default time zone.
        return new JsonPrimitive(new SimpleDateFormat(FORMATO).format(data));
    }

    @Override
    public Date deserialize(JsonElement json, Type tipo, JsonDeserializationContext context) {
        try {
            return new SimpleDateFormat(FORMATO).parse(json.getAsString());
        } catch (ParseException e) {
            // Rethrown as JsonParseException so that Gson reports the bad date as a parse failure.
            throw new JsonParseException(e);
        }
    }
}
