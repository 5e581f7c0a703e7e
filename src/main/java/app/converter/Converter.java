/*
 * Declares a one-step conversion of an arbitrary value that may fail with an IOException.
 */
package app.converter;

import java.io.IOException;

public interface Converter {
    Object convert(Object value) throws IOException;
}
