package rt;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads one serialized object of an expected class. The stream's first class must be that class;
 * the classes it holds may only be primitive arrays and core java.lang / java.util types, so a
 * crafted stream can't make the reader instantiate anything else.
 */
public final class TypedObjectInputStream extends ObjectInputStream {
    private final Class<?> expected;
    private boolean foundExpected;

    public TypedObjectInputStream(Class<?> expected, InputStream in) throws IOException {
        super(in);
        this.expected = expected;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        if (!foundExpected) {
            if (!name.equals(expected.getName())) {
                throw new InvalidClassException("unexpected class: ", name);
            }
            foundExpected = true;
        } else if (!isAllowed(name)) {
            throw new InvalidClassException("unexpected class: ", name);
        }
        return super.resolveClass(desc);
    }

    /** Primitive arrays ("[B", "[J" ...), boxed numbers, strings and java.util collections. */
    private static boolean isAllowed(String name) {
        if (name.length() == 2 && name.charAt(0) == '[') {
            return true;
        }
        return name.startsWith("java.lang.") || name.startsWith("java.util.")
                || name.startsWith("java.math.");
    }
}
