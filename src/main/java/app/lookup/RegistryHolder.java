package app.lookup;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import k6.d_2;
import v.e_2;
import resource.j_2;
import resource.x_2;

public final class RegistryHolder {

    /**
     * Shared instance built only from Object types.
     */
    public static final x_2 DEFAULT = new x_2(
            Object.class, Object.class, Object.class,
            Collections.singletonList(new j_2(
                    Object.class, Object.class, Object.class,
                    Collections.emptyList(), new d_2(0), null)
            ),
            null
    );

    /**
     * Per-holder instance, unlike the static DEFAULT.
     */
    public final e_2 pool = new e_2(0);

    /**
     * Starts holding null until something sets it.
     */
    public final AtomicReference ref = new AtomicReference<>();
}
