/*
 * Adapts the generic converter to OkHttp response bodies by closing each non-null body. If close
 * throws, the throwable is rethrown after the body and that throwable are passed to
 * AppUtils.closeFinally.
 */
package app.converter;

import java.io.IOException;

import app.util4.AppUtils;

import okhttp3.ResponseBody;

public final class ResponseBodyCloser implements Converter {
    // Discards the body; the converted value is always null.
    public Void convert(ResponseBody value) throws IOException {
        if (value != null) {
            try {
                value.close();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    AppUtils.closeFinally(value, e);
                }
            }
            value.close();
        }
        return null;
    }

    /**
     * A non-null argument that is not a ResponseBody fails the cast; null yields null.
     */
    @Override
    public Object convert(Object value) throws IOException {
        return convert((ResponseBody) value);
    }
}
