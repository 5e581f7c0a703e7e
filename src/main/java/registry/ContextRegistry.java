/*
 * Keeps an Android Context and a ProviderCallback, both fixed at construction, plus an entries map
 * that starts empty and can change afterwards.
 */
package registry;

import android.content.Context;

import java.util.HashMap;

import providers.ProviderCallback;

public final class ContextRegistry {

    public final HashMap entries = new HashMap<>();

    /**
     * Android context.
     */
    public final Context context;

    public final ProviderCallback settings;

    public ContextRegistry(final Context context, final ProviderCallback settings) {
        this.context = context;
        this.settings = settings;
    }
}
