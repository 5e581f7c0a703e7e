package values;

/**
 * A rotation angle in degrees, as app.editor.TextEditOverlay settles it while an object is
 * rotated: either the raw drag angle or the 15° step it snapped to.
 */
public final class AngleValue {
    public final float degrees;

    public AngleValue(float degrees) {
        this.degrees = degrees;
    }
}
