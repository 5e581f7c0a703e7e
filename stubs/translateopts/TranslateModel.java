// Stands in for ML Kit translate's remote model description (TranslateRemoteModel), under the name the app imports.
package translateopts;

/** The on-device translation model of one {@link #language} (a BCP-47 code such as "de"). */
public final class TranslateModel {
    /** The kind every translate model is (ML Kit's ModelType.TRANSLATE). */
    public static final String modelKind = "TRANSLATE";

    public final String language;

    public TranslateModel(String language) {
        this.language = language;
    }
}
