package app.style;

/**
 * Receives values committed by PendingUpdate: size in points and opacity as a percentage.
 */
public interface StyleChangeListener {
    void onColorChanged(int color);

    void onSizeChanged(float sizePt);

    void onOpacityChanged(int pct);
}
