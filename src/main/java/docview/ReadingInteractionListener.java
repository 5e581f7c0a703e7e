package docview;

/**
 * Told about the reader's touches on a reading surface, so the screen around it can show or
 * hide its toolbars. Every method does nothing unless overridden, so a listener implements
 * only what it reacts to.
 */
public interface ReadingInteractionListener {

    /** A single tap on the text. */
    default void onTap() {
    }

    /**
     * The text scrolled by {@code delta} pixels; {@code settled} is true once the scroll has
     * come to rest.
     */
    default void onScroll(float delta, boolean settled) {
    }

    /** A touch began: the reader started to interact with the surface. */
    default void onInteractionStart() {
    }
}
