/*
 * Gson adapter that turns Date values into text and back through one fixed pattern. It uses
 * Locale.US so the output doesn't depend on the device locale. Deserialization trims the text,
 * returns null for blank input and wraps any parse failure in JsonParseException.
 */
package com.teltevo.talleralphalite.serializer;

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
import java.util.Locale;

/**
 * Reads and writes every Date as "yyyy-MM-dd HH:mm:ss".
 */
public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // Creates a new SimpleDateFormat on each call because that class is not thread-safe.
        // Formatting uses the device's default time zone.
        return new JsonPrimitive(new SimpleDateFormat(FORMAT, Locale.US).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String text = json.getAsString();
        // Blank or whitespace-only text maps to null rather than to an error.
        if (text == null || text.trim().isEmpty()) return null;
        try {
            // parse reads from the start of the text and ignores anything after a full match. A
            // value with a fraction such as ".000" after the seconds still parses, and the
            // fraction is dropped.
            return new SimpleDateFormat(FORMAT, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            throw new JsonParseException("Unparseable date: " + text, e);
        }
    }
}
