// Stands in for the JSON writing context of Firebase's JSON encoders library
// (firebase-encoders-json), which Maven Central does not serve. Only the members the app calls.
package tf;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Map;

public final class e_2 {
    /** The writer the JSON goes to; callers flush it once the value is closed. */
    public final JsonWriter b;
    private final Map<Class<?>, d_2.Encoder<Object>> objectEncoders;
    private final Map<Class<?>, d_2.Encoder<Object>> valueEncoders;
    private final d_2.Encoder<Object> fallback;
    private final boolean ignoreNullValues;

    public e_2(Writer writer, Map<Class<?>, d_2.Encoder<Object>> objectEncoders,
            Map<Class<?>, d_2.Encoder<Object>> valueEncoders, d_2.Encoder<Object> fallback,
            boolean ignoreNullValues) {
        this.b = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallback = fallback;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * Writes one value: null, numbers, booleans, text and enums as plain JSON values, maps as
     * objects, collections and arrays as arrays, other types through their registered encoder.
     * A type with no encoder and no fallback throws IllegalArgumentException.
     */
    public e_2 a(Object value) throws IOException {
        if (value == null) {
            b.nullValue();
        } else if (value instanceof Number) {
            b.value((Number) value);
        } else if (value instanceof Boolean) {
            b.value((Boolean) value);
        } else if (value instanceof CharSequence || value instanceof Character) {
            b.value(value.toString());
        } else if (value instanceof Enum) {
            b.value(((Enum<?>) value).name());
        } else if (objectEncoders.containsKey(value.getClass())) {
            b.beginObject();
            objectEncoders.get(value.getClass()).encode(value, b);
            b.endObject();
        } else if (valueEncoders.containsKey(value.getClass())) {
            valueEncoders.get(value.getClass()).encode(value, b);
        } else if (value instanceof Map) {
            b.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() == null && ignoreNullValues) {
                    continue;
                }
                b.name(String.valueOf(entry.getKey()));
                a(entry.getValue());
            }
            b.endObject();
        } else if (value instanceof Iterable) {
            b.beginArray();
            for (Object item : (Iterable<?>) value) {
                a(item);
            }
            b.endArray();
        } else if (value.getClass().isArray()) {
            b.beginArray();
            for (int i = 0, n = Array.getLength(value); i < n; i++) {
                a(Array.get(value, i));
            }
            b.endArray();
        } else if (fallback != null) {
            b.beginObject();
            fallback.encode(value, b);
            b.endObject();
        } else {
            throw new IllegalArgumentException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        }
        return this;
    }

    /** Ends the JSON document; the underlying writer is flushed, not closed. */
    public void c() throws IOException {
        b.flush();
    }
}
