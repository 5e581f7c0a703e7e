package app.style;

/**
 * Receives values committed by PendingUpdate: size in points and opacity as a percentage.
 */
public interface StyleChangeListener {
    void onColorChanged(int color);

    void onSizeChanged(float sizePt);

    void onOpacityChanged(int pct);

    /**
     * The user settled on a style panel's value (let go of its slider, or tapped a swatch, chip or
     * preset): the value reported last is the one chosen. Listeners that apply each value as it
     * comes need nothing more.
     */
    default void onTrackingStopped() {
    }
}
