// Stands in for ML Kit translate's internal continuation that finishes a model load, under the name the app imports.
package continuations;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import translation.ModelLoader;

/**
 * Runs after a model's update check: passes on the check's failure, so the load fails with it,
 * or returns null when the model is ready. {@code kind} 4 is that step.
 */
public final class ModelContinuation implements Continuation<Object, Object> {
    private final ModelLoader loader;
    private final int kind;

    public ModelContinuation(ModelLoader loader, int kind) {
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public Object then(Task<Object> task) throws Exception {
        Exception failure = task.getException();
        if (failure != null) {
            ModelLoader.log.d("TranslateModelLoader", "Model " + loader.resource.model.language + " not loaded");
            throw failure;
        }
        return null;
    }
}
