package docview;

/**
 * Told which page of the source document the reading surface now shows.
 */
public interface SourcePageListener {

    /** The surface now shows source page {@code sourcePage}. */
    default void onSourcePageChanged(int sourcePage) {
    }
}
