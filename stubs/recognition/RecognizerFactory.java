// Stand-in for ML Kit's text recognizer factory (its TextRecognizer component) (not served by a public repository): only the members the project calls.
package recognition;

import java.util.function.Supplier;

import mlcommon.ExecutorSelector;
import mlcommon.ResourceManager;

/** Holds the parts a text recognizer is built from; the backend is fetched when first needed. */
public class RecognizerFactory {
    public final Supplier<RecognizerBackend> backend;
    public final ModelRegistry modelRegistry;
    public final TaskRunner taskRunner;
    public final ImageConverter imageConverter;
    public final ExecutorSelector executorSelector;
    public final LanguageSettings languageSettings;
    public final ResourceManager resourceManager;

    public RecognizerFactory(Supplier<RecognizerBackend> backend, ModelRegistry modelRegistry,
            TaskRunner taskRunner, ImageConverter imageConverter, ExecutorSelector executorSelector,
            LanguageSettings languageSettings, ResourceManager resourceManager) {
        this.backend = backend;
        this.modelRegistry = modelRegistry;
        this.taskRunner = taskRunner;
        this.imageConverter = imageConverter;
        this.executorSelector = executorSelector;
        this.languageSettings = languageSettings;
        this.resourceManager = resourceManager;
    }
}
