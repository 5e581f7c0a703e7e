/*
 * Immutable bundle of one annotation's drawing properties, with DEFAULT as the all-off baseline.
 * Null arrays and icon name are replaced so most fields are never null; quadPoints is the one that
 * can be.
 */
package app.pdf.model;

/** Full annotation property snapshot. */
public final class PdfAnnotStyle {

    /**
     * Shared zero-length arrays replace any null array, so every instance lacking a color or dash
     * pattern shares them.
     */
    public static final float[] EMPTY_FLOATS = new float[0];
    public static final int[] EMPTY_INTS = new int[0];

    /**
     * Nothing hidden, dashed, locked or printable, opacity 1, zero width, rotation and flags,
     * empty colors, no quad points.
     */
    public static final PdfAnnotStyle DEFAULT = new PdfAnnotStyle(
        false, 0, false, 0, 1f, false, 0f, false, 0,
        EMPTY_FLOATS, EMPTY_FLOATS, EMPTY_INTS, EMPTY_FLOATS, null, "");

    public final boolean hidden;
    public final int borderWidth;
    public final boolean dashed;
    public final int dashLength;
    public final float opacity;
    public final boolean locked;
    public final float rotation;
    public final boolean printable;
    public final int flags;
    public final float[] fillColor;
    public final float[] strokeColor;
    public final int[] dashPattern;
    public final float[] interiorColor;
    public final float[] quadPoints;
    public final String iconName;

    public PdfAnnotStyle(boolean hidden, int borderWidth, boolean dashed, int dashLength,
            float opacity, boolean locked, float rotation, boolean printable, int flags,
            float[] fillColor, float[] strokeColor, int[] dashPattern,
            float[] interiorColor, float[] quadPoints, String iconName) {
        this.hidden = hidden;
        this.borderWidth = borderWidth;
        this.dashed = dashed;
        this.dashLength = dashLength;
        this.opacity = opacity;
        this.locked = locked;
        this.rotation = rotation;
        this.printable = printable;
        this.flags = flags;
        // Non-null arrays are kept as passed, so later writes to the caller's array show here.
        this.fillColor = fillColor != null ? fillColor : EMPTY_FLOATS;
        this.strokeColor = strokeColor != null ? strokeColor : EMPTY_FLOATS;
        this.dashPattern = dashPattern != null ? dashPattern : EMPTY_INTS;
        this.interiorColor = interiorColor != null ? interiorColor : EMPTY_FLOATS;
        // Accepted only with exactly four values; a length-8 array or null both become null.
        this.quadPoints = quadPoints != null && quadPoints.length == 4 ? quadPoints : null;
        this.iconName = iconName != null ? iconName : "";
    }
}
