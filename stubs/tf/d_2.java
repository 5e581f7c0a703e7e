// Stands in for the data encoder that Firebase's JSON encoders library (firebase-encoders-json)
// builds; the library is not served from Maven Central. Only the members the app reads are here.
package tf;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.Map;

public final class d_2 {
    /** Writes one value of a registered type through the JSON writer it is handed. */
    public interface Encoder<T> {
        void encode(T value, JsonWriter writer) throws IOException;
    }

    /** Object encoders by type: each writes the fields of its object inside a JSON object. */
    public final Map<Class<?>, Encoder<Object>> a;
    /** Value encoders by type: each writes its object as one JSON value. */
    public final Map<Class<?>, Encoder<Object>> b;
    /** Used for a type no map names; null makes such a type an error. */
    public final Encoder<Object> c;
    /** True leaves out map entries whose value is null instead of writing JSON null. */
    public final boolean d;

    public d_2(Map<Class<?>, Encoder<Object>> objectEncoders, Map<Class<?>, Encoder<Object>> valueEncoders,
            Encoder<Object> fallback, boolean ignoreNullValues) {
        a = objectEncoders;
        b = valueEncoders;
        c = fallback;
        d = ignoreNullValues;
    }
}
