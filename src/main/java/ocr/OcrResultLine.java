package ocr;

import android.graphics.Rect;

import java.util.List;

/**
 * One recognised line of text: its text, its axis-aligned bounding box, its (possibly rotated)
 * corner points, its BCP 47 language tag ("und" when undetermined) and its elements (words).
 */
public final class OcrResultLine {
    public final String text;
    public final Rect boundingBox;
    public final List cornerPoints;
    public final String language;
    public final List elements;

    public OcrResultLine(String text, Rect boundingBox, List cornerPoints, String language, List elements) {
        this.text = text;
        this.boundingBox = boundingBox;
        this.cornerPoints = cornerPoints;
        this.language = language;
        this.elements = elements;
    }
}
