// Stands in for ML Kit translate's internal translator model loader, under the name the app imports.
package translation;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.mlkit.nl.translate.TranslatorOptions;

import javax.inject.Provider;

/** Loads the models that a translator with {@link #options} needs, via {@link #registryProvider}. */
public final class TranslatorLoader {
    public static final GmsLogger logger = new GmsLogger("TranslatorImpl", "");

    public final TranslatorOptions options;
    /** Gives the {@link ModelLoaderRegistry}. */
    public final Provider<?> registryProvider;

    public TranslatorLoader(TranslatorOptions options, Provider<?> registryProvider) {
        this.options = options;
        this.registryProvider = registryProvider;
    }
}
