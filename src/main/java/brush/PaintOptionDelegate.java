package brush;

import app.path.PaintOption;

/** Applies a brush setting to a paint option; ViewerActionHandler forwards these to it. */
public interface PaintOptionDelegate {
    void applyColor(PaintOption paintOption, int color);

    /** A null size leaves the option's size as it is. */
    void applySize(PaintOption paintOption, Float size);

    void applyTextSize(PaintOption paintOption, float textSize);

    void applyTranslationStart(PaintOption paintOption, float translationStart);
}
