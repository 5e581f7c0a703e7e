package style;

import app.path.PaintOption;

/** How a brush styles its paint option: colour, size, text size, alpha, start offset and stroke. */
public interface PaintStyle {
    void applyColor(PaintOption paintOption, int color);

    void applySize(PaintOption paintOption, Float size);

    void applyTextSize(PaintOption paintOption, float textSize);

    void applyAlpha(PaintOption paintOption);

    void applyTranslationStart(PaintOption paintOption, float translationStart);

    void applyStrokeStyle(PaintOption paintOption);
}
