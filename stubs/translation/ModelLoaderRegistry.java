// Stands in for ML Kit translate's internal registry of model loaders, under the name the app imports.
package translation;

import java.util.HashMap;

import translateopts.TranslateModel;

/** One {@link ModelLoader} per model key, created on first use through {@link #factory}. */
public final class ModelLoaderRegistry {
    /** Loaders by key ("COM.GOOGLE.BASE_TRANSLATE:" + model name); lock on it to create one. */
    public final HashMap<String, ModelLoader> loaders = new HashMap<>();
    public final Factory factory;
    public final LoaderConfig config;

    public ModelLoaderRegistry(Factory factory, LoaderConfig config) {
        this.factory = factory;
        this.config = config;
    }

    /** Makes the stored-model handle of a language. */
    public interface Factory {
        ModelResource create(TranslateModel model);
    }

    /** The stored files of one model. */
    public static final class ModelResource {
        public final TranslateModel model;

        public ModelResource(TranslateModel model) {
            this.model = model;
        }
    }

    /** How long a first load waits before checking for model updates, in seconds. */
    public static final class LoaderConfig {
        public final double delaySeconds;

        public LoaderConfig(double delaySeconds) {
            this.delaySeconds = delaySeconds;
        }
    }
}
