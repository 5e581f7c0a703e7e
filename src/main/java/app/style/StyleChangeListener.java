package app.style;

/**
 * Receives values committed by PendingUpdate: size in points and opacity as a percentage.
 */
public interface StyleChangeListener {
    void onColorChanged(int color);

    void onSizeChanged(float sizePt);

    void onOpacityChanged(int pct);

    /**
     * The user let go of a style panel's slider: the value it reported last is the one chosen.
     * Listeners that apply each value as it comes need nothing more.
     */
    default void onTrackingStopped() {
    }
}
