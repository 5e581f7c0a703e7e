package types;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The value types a saved-state handle accepts: exactly those a Bundle can hold, so that the
 * state survives process death.
 */
public final class AllowedTypes {

    /** Classes (and boxed primitives) whose instances may be stored in saved state. */
    public static final ArrayList<Class<?>> CLASSES = new ArrayList<>(Arrays.<Class<?>>asList(
            Boolean.TYPE, boolean[].class, Double.TYPE, double[].class, Integer.TYPE, int[].class,
            Long.TYPE, long[].class, String.class, String[].class, Binder.class, Bundle.class,
            Byte.TYPE, byte[].class, Character.TYPE, char[].class, CharSequence.class, CharSequence[].class,
            ArrayList.class, Float.TYPE, float[].class, Parcelable.class, Parcelable[].class,
            Serializable.class, Short.TYPE, short[].class, SparseArray.class, Size.class, SizeF.class));

    private AllowedTypes() {
    }
}
