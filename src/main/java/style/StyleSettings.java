package style;

import android.content.Context;

import java.util.EnumMap;

import annotation.AnnotationType;

/**
 * The stroke width and opacity each draw tool was last given (app.draw.InkToolController keeps one
 * for the life of the reader, so they survive leaving and re-entering draw mode). A tool not set
 * yet draws 4 pt wide, fully opaque, as the page view starts.
 */
public final class StyleSettings {
    /** The width of a tool not set yet, in points (the page view's starting width). */
    public static final float DEFAULT_WIDTH = 4f;
    /** The opacity of a tool not set yet, in percent. */
    public static final int DEFAULT_OPACITY = 100;

    private final EnumMap<AnnotationType, Float> widths = new EnumMap<>(AnnotationType.class);
    private final EnumMap<AnnotationType, Integer> opacities = new EnumMap<>(AnnotationType.class);

    /** {@code context} is the draw workspace's; the settings are kept in memory only. */
    public StyleSettings(Context context) {
    }

    /** The last width set for {@code type}, or {@link #DEFAULT_WIDTH}. */
    public float getStrokeWidth(AnnotationType type) {
        Float width = widths.get(type);
        return width != null ? width : DEFAULT_WIDTH;
    }

    public void setStrokeWidth(AnnotationType type, float width) {
        widths.put(type, width);
    }

    /** The last opacity set for {@code type}, in percent, or {@link #DEFAULT_OPACITY}. */
    public int getOpacity(AnnotationType type) {
        Integer opacity = opacities.get(type);
        return opacity != null ? opacity : DEFAULT_OPACITY;
    }

    public void setOpacity(AnnotationType type, int percent) {
        opacities.put(type, percent);
    }
}
