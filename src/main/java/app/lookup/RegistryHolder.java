/*
 * Holds a fixed Glide LoadPath plus an empty map and an empty atomic reference for shared lookup
 * state.
 */
package app.lookup;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

public final class RegistryHolder {

    /**
     * Shared instance built only from Object types.
     */
    public static final LoadPath DEFAULT = new LoadPath(
            Object.class, Object.class, Object.class,
            Collections.singletonList(new DecodePath(
                    Object.class, Object.class, Object.class,
                    Collections.emptyList(), new UnitTranscoder(), null)
            ),
            null
    );

    /**
     * Starts empty with an initial capacity of 0.
     */
    public final ArrayMap pool = new ArrayMap(0);

    /**
     * Holds null until a value is set.
     */
    public final AtomicReference ref = new AtomicReference<>();
}
