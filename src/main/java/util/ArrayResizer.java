package util;

import java.lang.reflect.Array;

/** Growth of primitive or object arrays used as buffers. */
public final class ArrayResizer {

    private ArrayResizer() {
    }

    /**
     * {@code array} itself when it already holds {@code required} elements, else a copy of it
     * at least that long: twice the old length, or {@code required} when that is more.
     * Example: an int[10] asked for 11 becomes an int[20] with the first 10 values kept.
     */
    public static Object resize(int required, Object array) {
        int length = Array.getLength(array);
        if (length >= required) {
            return array;
        }
        int newLength = Math.max(required, length * 2);
        Object grown = Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, 0, grown, 0, length);
        return grown;
    }
}
