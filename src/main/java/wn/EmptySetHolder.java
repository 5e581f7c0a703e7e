package wn;

import java.util.Collections;
import java.util.Set;

/** The one empty, read-only set that ViewDragUtils.setOfElements returns for no elements. */
public final class EmptySetHolder {
    public static final Set<Object> INSTANCE = Collections.emptySet();

    private EmptySetHolder() {
    }
}
