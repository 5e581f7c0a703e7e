/*
 * Gson serializer and deserializer for Date that writes epoch milliseconds and reads three formats
 * in turn. It first tries a millisecond number, then an English "MMM dd, yyyy HH:mm:ss" string,
 * then whatever Gson's default Date adapter accepts. The formatter and the fallback adapter are
 * created on first need and kept in fields for later calls.
 */
package com.briteto.utils.gson.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    public SimpleDateFormat dateFormat;
    public com.google.gson.TypeAdapter<Date> gsonDateAdapter;

    @Override
    public final Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        Date date = null;

        if (json == null) {
            return null;
        }

        try {
            // A numeric string such as "1500" also parses here as 1500 ms. Objects, arrays and
            // non-numeric strings throw and fall through to the next format.
            date = new Date(json.getAsJsonPrimitive().getAsLong());
        } catch (Exception e) {
            try {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);
                }
                date = dateFormat.parse(json.getAsString());
            } catch (Exception t) {
                try {
                    if (gsonDateAdapter == null) {
                        gsonDateAdapter = new com.google.gson.Gson().getAdapter(Date.class);
                    }
                    // This is the last attempt, and if it fails too the method returns null.
                    date = gsonDateAdapter.read(new JsonReader(new StringReader(json.toString())));
                } catch (Exception ex) {
                }
            }
        }

        return date;
    }

    @Override
    public final JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return null;
        } else {
            return new JsonPrimitive(src.getTime());
        }
    }

}
