/*
 * Converts stored values to and from byte streams and supplies a default value. writeTo and
 * readFrom take a Continuation and return either their result or the coroutine suspension marker.
 */
package app.background;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.coroutines.Continuation;

public interface Serializer {

    /**
     * 获取默认值。
     */
    Object getDefaultValue();

    /**
     * 将对象序列化并写入 OutputStream。
     */
    Object writeTo(Object value, OutputStream output, Continuation continuation) throws IOException;

    /**
     * 从 InputStream 反序列化对象。
     */
    Object readFrom(InputStream input, Continuation continuation);
}
