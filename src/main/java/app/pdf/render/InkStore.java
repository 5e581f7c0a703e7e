package app.pdf.render;

import android.graphics.PointF;
import android.graphics.RectF;

import com.briteto.pdf.PdfCore;

import java.util.ArrayList;

import annotation.AnnotQuad;
import annotation.AnnotationDomain;
import annotation.AnnotationList;
import annotation.AnnotationSpec;
import annotation.DeleteResult;
import annotation.TextLayout;
import app.analytics.PdfAnnotationManager;
import app.history.AnnotationRecord;
import app.history.TextLayoutUtils;
import app.pdf.model.PdfAnnot;
import app.render.DrawingToolSource;
import model.AnnotationInfo;

/**
 * An open PDF as the page drawing tools see it (InkTouchHandler's eraser, markup and ink
 * controllers): page text for markup, the page's drawn annotations for the eraser, and adding and
 * erasing annotations. The controllers call it from tasks on the editor's queue; every change goes
 * through the AnnotationEditor, so it is recorded for undo.
 */
public final class InkStore implements DrawingToolSource {
    public final AnnotationEditor editor;

    public InkStore(AnnotationEditor editor) {
        this.editor = editor;
    }

    /**
     * The text layout (glyph quads, words, lines) of page, stamped with revision so a markup
     * gesture can tell it belongs to the page version it started on.
     */
    @Override
    public TextLayout createRenderer(int page, long revision) {
        PdfCore core = editor.pdfCore;
        return TextLayoutUtils.buildTextLayout(core.textGlyphQuads(page), core.textGlyphMeta(page),
                core.textLineMeta(page), page, revision);
    }

    /**
     * Erases the annotations ids on page, each as its own undoable delete, and tells how many went.
     * The eraser only passes ids it hit in its own domain, so domain needs no second check.
     */
    @Override
    public DeleteResult createAnnotator(int page, long revision, AnnotationDomain domain, int[] ids) {
        int deleted = 0;
        if (ids != null) {
            for (int id : ids) {
                if (editor.deleteAnnotation(page, id)) {
                    deleted++;
                }
            }
        }
        return new DeleteResult(deleted);
    }

    /** Adds the ink stroke, shape, line or text markup spec describes; true when the engine made it. */
    @Override
    public boolean accepts(AnnotationSpec spec) {
        return editor.addAnnotation(spec) != null;
    }

    /**
     * The page's annotations as the eraser hit-tests them, for revision. Hidden and locked ones are
     * left out, so they can't be erased. An annotation drawn in this session has its exact shape
     * from the recipe it was made with; any other is taken as the outline of its bounds.
     */
    @Override
    public AnnotationList createSession(int page, long revision) {
        PdfAnnotationManager manager = (PdfAnnotationManager) editor.services.manager;
        ArrayList<AnnotationInfo> shapes = new ArrayList<>();
        for (PdfAnnot annot : editor.listAnnotations(page)) {
            if (annot == null || annot.hidden || annot.locked || annot.bounds == null) {
                continue;
            }
            int id = manager.getAnnotationId(annot.name);
            AnnotationDomain domain = AnnotationDomain.fromCode(annot.domain);
            AnnotationRecord record = editor.annotationStore.getRecord(id);
            AnnotationInfo shape = record != null && record.type == 1 && record.recipe != null
                    ? fromSpec(id, domain, record.recipe) : null;
            if (shape == null) {
                RectF b = annot.bounds;
                float width = annot.style != null ? annot.style.borderWidth : 1f;
                shape = new AnnotationInfo(id, domain, 3, width, new float[]{b.left, b.top, b.right, b.bottom},
                        new int[0]);
            }
            shapes.add(shape);
        }
        return new AnnotationList(page, shapes, revision);
    }

    /**
     * The shape a recipe drew, in AnnotationInfo's codes (1 polyline, 2 line, 3 rectangle,
     * 4 ellipse, 5 quads, 6 area rectangle) from the recipe's kinds (1 ink, 2 rectangle, 3 oval,
     * 4 line, 5 area highlight, 6 text markup); null when the recipe lacks its geometry.
     */
    public static AnnotationInfo fromSpec(int id, AnnotationDomain domain, AnnotationSpec spec) {
        float width = spec.strokeWidth;
        switch (spec.kind) {
            case 1: {
                if (spec.points == null || spec.points.length == 0) return null;
                float[] points = new float[spec.points.length * 2];
                for (int i = 0; i < spec.points.length; i++) {
                    PointF p = spec.points[i];
                    points[i * 2] = p.x;
                    points[i * 2 + 1] = p.y;
                }
                return new AnnotationInfo(id, domain, 1, width, points, new int[0]);
            }
            case 2:
            case 3:
            case 5: {
                RectF b = spec.bounds;
                if (b == null) return null;
                int code = spec.kind == 2 ? 3 : spec.kind == 3 ? 4 : 6;
                return new AnnotationInfo(id, domain, code, width, new float[]{b.left, b.top, b.right, b.bottom},
                        new int[0]);
            }
            case 4: {
                if (spec.start == null || spec.end == null) return null;
                return new AnnotationInfo(id, domain, 2, width,
                        new float[]{spec.start.x, spec.start.y, spec.end.x, spec.end.y}, new int[0]);
            }
            case 6: {
                if (spec.quads == null || spec.quads.length == 0) return null;
                float[] flat = new float[spec.quads.length * 8];
                for (int i = 0; i < spec.quads.length; i++) {
                    AnnotQuad q = spec.quads[i];
                    System.arraycopy(q.toFloatArray(), 0, flat, i * 8, 8);
                }
                return new AnnotationInfo(id, domain, 5, width, flat, new int[0]);
            }
            default:
                return null;
        }
    }
}
