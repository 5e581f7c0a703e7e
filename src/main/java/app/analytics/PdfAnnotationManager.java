package app.analytics;

import android.graphics.PointF;
import android.graphics.RectF;

import annotation.AnnotQuad;
import annotation.AnnotationDomain;
import annotation.AnnotationSpec;
import app.pdf.model.PdfAnnot;
import app.pdf.model.PdfAnnotStyle;
import com.briteto.pdf.PdfCore;
import ids.Block;

import java.util.HashMap;

/**
 * The annotation side of one open document: it creates and deletes annotations through the
 * document's {@link PdfCore}, and gives every annotation name a small int id that stays the same
 * for the whole session, so views, history and undo can name an annotation by id even after undo
 * re-created it under a new name.
 *
 * <p>The editor fills the four slots right after construction: {@link #primary} the PdfCore,
 * {@link #lock} the object every engine call of the document serialises on (the PdfCore itself),
 * {@link #secondary} the shared {@link Block} of ids and {@link #tertiary} a HashMap of live
 * annotations by name.
 */
public final class PdfAnnotationManager {
    /** The document's {@link PdfCore}. */
    public Object primary;
    /** Monitor for every engine call on the document. */
    public Object lock;
    /** The {@link Block} that binds annotation names to ids. */
    public Object secondary;
    /**
     * {@code HashMap<String, PdfAnnot>}: annotations read from the engine, by name. An entry goes
     * stale when the annotation is moved or deleted, and whoever changes it removes the entry.
     */
    public Object tertiary;

    /** The id bound to the annotation {@code name}, binding a new one the first time; 0 for no name. */
    public int getAnnotationId(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return ((Block) secondary).obtain(name);
    }

    /** The name the annotation with {@code id} currently has, or null for an unknown id. */
    public String getAnnotationName(int id) {
        return id == 0 ? null : ((Block) secondary).keyFor(id);
    }

    /**
     * Moves {@code id} to the annotation now called {@code name}, e.g. after undo re-created a
     * deleted annotation under a fresh name, so records holding the id reach the new annotation.
     */
    public boolean rebind(int id, String name) {
        synchronized (lock) {
            ((HashMap) tertiary).remove(name);
            return ((Block) secondary).bind(id, name);
        }
    }

    /**
     * The live annotation with {@code id} on page {@code pageIndex}, read from the engine unless a
     * fresh copy is cached; null when the id is unknown or the page no longer holds it.
     */
    public PdfAnnot findAnnotationById(int pageIndex, int id) {
        String name = getAnnotationName(id);
        if (name == null) {
            return null;
        }
        synchronized (lock) {
            HashMap<String, PdfAnnot> cache = (HashMap<String, PdfAnnot>) tertiary;
            PdfAnnot cached = cache.get(name);
            if (cached != null) {
                return cached;
            }
            for (PdfAnnot annot : ((PdfCore) primary).listEditors(pageIndex)) {
                if (annot != null && name.equals(annot.name)) {
                    cache.put(name, annot);
                    return annot;
                }
            }
            return null;
        }
    }

    /**
     * Creates the annotation {@code spec} describes and returns its name, or null when the spec
     * lacks the geometry its kind needs or the engine refuses. Kinds: 1 ink ({@code points}),
     * 2 rectangle and 3 oval ({@code bounds}, the PDF subtype 4 or 5 goes to the engine), 5 area
     * highlight (a rectangle filled with the colour at its opacity, {@code bounds}), 4 line
     * ({@code start}/{@code end}), 6 text markup ({@code quads}, subtype 8 highlight, 9
     * underline, 11 strike-out).
     */
    public String createAnnotation(AnnotationSpec spec) {
        if (spec == null) {
            return null;
        }
        PdfCore core = (PdfCore) primary;
        int color = toColor(spec.color, spec.opacity);
        int page = spec.pageIndex;
        synchronized (lock) {
            switch (spec.kind) {
                case 1: {
                    if (spec.points == null || spec.points.length == 0) {
                        return null;
                    }
                    // One stroke, as x,y pairs: {x0, y0, x1, y1, ...}.
                    float[] stroke = new float[spec.points.length * 2];
                    for (int i = 0; i < spec.points.length; i++) {
                        PointF p = spec.points[i];
                        stroke[i * 2] = p.x;
                        stroke[i * 2 + 1] = p.y;
                    }
                    return core.addInkAnnot(page, new float[][]{stroke}, color, spec.strokeWidth);
                }
                case 2:
                case 3:
                case 5: {
                    if (spec.bounds == null) {
                        return null;
                    }
                    RectF r = new RectF(Math.min(spec.bounds.left, spec.bounds.right),
                            Math.min(spec.bounds.top, spec.bounds.bottom),
                            Math.max(spec.bounds.left, spec.bounds.right),
                            Math.max(spec.bounds.top, spec.bounds.bottom));
                    return core.addShapeAnnot(spec.subtype, page, r, color, spec.kind == 5 ? Integer.valueOf(color) : null, spec.strokeWidth);
                }
                case 4: {
                    if (spec.start == null || spec.end == null) {
                        return null;
                    }
                    return core.addLineAnnot(page, spec.start.x, spec.start.y, spec.end.x, spec.end.y,
                            spec.strokeWidth, color);
                }
                case 6: {
                    if (spec.quads == null || spec.quads.length == 0) {
                        return null;
                    }
                    float[] flat = new float[spec.quads.length * 8];
                    for (int i = 0; i < spec.quads.length; i++) {
                        AnnotQuad q = spec.quads[i];
                        System.arraycopy(q.toFloatArray(), 0, flat, i * 8, 8);
                    }
                    return core.addMarkupAnnot(spec.subtype, page, flat, color);
                }
                default:
                    return null;
            }
        }
    }

    /**
     * A spec that would re-create {@code annot} on {@code pageIndex}, for an undo record when the
     * store holds none. The engine's summary has only bounds, so the geometry is approximated from
     * them: shapes take the bounds, a line runs corner to corner, text markup gets one quad over
     * the bounds. Colour is the stroke colour (a filled square becomes an area highlight), width
     * the border width. Null for no annotation or a type createAnnotation can't make (ink, notes).
     */
    public static AnnotationSpec toRenderSpec(int pageIndex, PdfAnnot annot) {
        if (annot == null || annot.bounds == null) {
            return null;
        }
        PdfAnnotStyle style = annot.style != null ? annot.style : PdfAnnotStyle.DEFAULT;
        RectF b = new RectF(annot.bounds);
        int kind;
        PointF start = null;
        PointF end = null;
        AnnotQuad[] quads = null;
        // The summary's type is in the engine's raw numbering (4 line, 5 square, 6 circle,
        // 9 highlight, 10 underline, 12 strike-out); specs use the PDF subtype one below it
        // (strike-out 11).
        switch (annot.type) {
            case 4: kind = 4; start = new PointF(b.left, b.top); end = new PointF(b.right, b.bottom); break;
            case 5: kind = style.interiorColor.length >= 3 ? 5 : 2; break;
            case 6: kind = 3; break;
            case 9: case 10: case 12:
                kind = 6;
                quads = new AnnotQuad[]{new AnnotQuad(b.left, b.top, b.right, b.top, b.left, b.bottom, b.right, b.bottom)};
                break;
            default: return null;
        }
        int subtype = annot.type == 12 ? 11 : annot.type - 1;
        float[] color = style.strokeColor.length >= 3 ? style.strokeColor
                : style.interiorColor.length >= 3 ? style.interiorColor : null;
        return new AnnotationSpec(pageIndex, AnnotationDomain.fromCode(annot.domain), kind, subtype, null,
                kind == 4 || kind == 6 ? null : b, start, end, quads, color, style.borderWidth, annot.opacity,
                annot.contents, annot.name);
    }

    /**
     * The text inside {@code rect} on page {@code pageIndex}, e.g. what a redaction box covers;
     * "" when there is none.
     */
    public String textInRect(RectF rect, int pageIndex) {
        synchronized (lock) {
            return ((PdfCore) primary).copyText(pageIndex, rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * The quads of the text a finger path runs over on page {@code pageIndex}: the text from the
     * path's first point to its last, in reading order, one quad per run of glyphs. Empty for a
     * path of fewer than two points or one over no text. Markup tools build highlights, underlines
     * and redactions from these.
     */
    public AnnotQuad[] quadsAlongPath(PointF[] points, int pageIndex) {
        if (points == null || points.length < 2) {
            return AnnotQuad.EMPTY_QUADS;
        }
        PointF first = points[0];
        PointF last = points[points.length - 1];
        float[] flat;
        synchronized (lock) {
            flat = ((PdfCore) primary).highlightQuads(pageIndex, first.x, first.y, last.x, last.y);
        }
        int count = flat.length / 8;
        if (count == 0) {
            return AnnotQuad.EMPTY_QUADS;
        }
        AnnotQuad[] quads = new AnnotQuad[count];
        for (int i = 0; i < count; i++) {
            int o = i * 8;
            quads[i] = new AnnotQuad(flat[o], flat[o + 1], flat[o + 2], flat[o + 3], flat[o + 4], flat[o + 5],
                    flat[o + 6], flat[o + 7]);
        }
        return quads;
    }

    /** Deletes the annotation with {@code id} from page {@code pageIndex}; false for an unknown id. */
    public boolean deleteAnnotationById(int pageIndex, int id) {
        return deleteAnnotationByName(pageIndex, getAnnotationName(id));
    }

    /**
     * Deletes the annotation {@code name} from page {@code pageIndex}. Its id stays bound to the
     * name, so undo can re-create it and move the id to the new annotation.
     */
    public boolean deleteAnnotationByName(int pageIndex, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        synchronized (lock) {
            if (!((PdfCore) primary).deleteAnnot(pageIndex, name)) {
                return false;
            }
            ((HashMap) tertiary).remove(name);
            return true;
        }
    }

    /**
     * ARGB from red, green, blue in 0..1 and an opacity in 0..1 as alpha; no colour gives black at
     * that opacity. Example: {1, 0, 0} at opacity 0.5 gives 0x7fff0000.
     */
    static int toColor(float[] rgb, float opacity) {
        int alpha = Math.round(Math.max(0f, Math.min(1f, opacity)) * 255f);
        if (rgb == null || rgb.length < 3) {
            return (alpha << 24);
        }
        return (alpha << 24) | (channel(rgb[0]) << 16) | (channel(rgb[1]) << 8) | channel(rgb[2]);
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
