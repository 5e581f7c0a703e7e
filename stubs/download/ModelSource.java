// Stands in for ML Kit's description of one download location of a translation model (the app's
// copy of the model-metadata reader, shared.TaggedHolder, lists them). No model is ever downloaded.
package download;

import android.net.Uri;

/** Where one model file can be fetched from, the key it is stored under and its expected hash. */
public final class ModelSource {
    /** The file's address. */
    public final Uri uri;
    /** The model's storage key, e.g. "COM.GOOGLE.BASE_TRANSLATE:DE". */
    public final String key;
    /** The expected hash of the file, checked after download. */
    public final String hash;

    public ModelSource(Uri uri, String key, String hash) {
        this.uri = uri;
        this.key = key;
        this.hash = hash;
    }
}
