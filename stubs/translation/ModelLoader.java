// Stands in for ML Kit translate's internal per-model loader, under the name the app imports.
package translation;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

/**
 * Loads the model of one language. {@link #loadTask} is the chain that the first request builds;
 * later requests attach to it. No model can be had here: an update check fails, as the README
 * of stubs/ says for ML Kit model downloads.
 */
public final class ModelLoader {
    public static final GmsLogger log = new GmsLogger("TranslateModelLoader", "");

    public final ModelLoaderRegistry.ModelResource resource;
    public final ModelLoaderRegistry.LoaderConfig config;
    /** The loading chain; null until the first request builds it. */
    public Task<Object> loadTask;

    public ModelLoader(ModelLoaderRegistry.ModelResource resource, ModelLoaderRegistry.LoaderConfig config) {
        this.resource = resource;
        this.config = config;
    }

    /** Checks for a newer model under {@code conditions}; fails, since no model can be downloaded. */
    public Task<Object> checkForUpdates(DownloadConditions conditions) {
        return Tasks.forException(new IllegalStateException(
                "Translation model " + resource.model.language + " can't be downloaded"));
    }
}
