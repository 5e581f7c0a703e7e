/*
 * Holds any object weakly, so the reference alone doesn't keep it alive.
 */
package app.util.ref;

import java.lang.ref.WeakReference;

public final class WeakObjectRef extends WeakReference {
    public WeakObjectRef(Object obj) {
        super(obj);
    }
}
