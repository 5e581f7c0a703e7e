package app.gesture;

import android.graphics.PointF;

import annotation.AnnotQuad;

import java.util.ArrayList;

/**
 * The gesture in progress on a page view, in page coordinates: the rectangle dragged for a markup
 * area, the shape being drawn (with its tool: 3 line, 5 oval, 12 redaction rectangle, others a
 * rectangle), and the path of a text markup with the quads it would mark. The page view draws
 * them as previews and clears them when the gesture ends or the page is reloaded.
 */
public final class GestureState {
    /** Corners of the markup area being dragged; null when none. */
    public PointF markupStart;
    public PointF markupEnd;
    /** Corners (or ends, for a line) of the shape being drawn; null when none. */
    public PointF shapeStart;
    public PointF shapeEnd;
    /** Tool of the shape being drawn; 0 when none. */
    public int shapeTool;
    /** Points of the text markup path so far; null when no path is drawn. */
    public ArrayList<PointF> pathPoints;
    /** Quads the markup path would mark, as previewed; null when none. */
    public AnnotQuad[] previewQuads;
}
