package app.editor;

/**
 * One laid-out line of edited text: the character range [start, end) it shows, its left x and its
 * vertical extent (top and bottom from the font metrics around the baseline), in view pixels.
 */
public final class TextLine {
    public int start;
    public int end;
    public float x;
    public float top;
    public float baseline;
    public float bottom;
}
