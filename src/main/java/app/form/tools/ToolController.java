package app.form.tools;

import annotation.AnnotationDomain;
import annotation.AnnotationType;

import app.form.ext.ToolDelegate;
import app.pdf.render.ViewerActionHandler;
import app.style.StyleController;
import app.support2.ActionCallback;

import com.synedor.documentreader.wordoffice.R;

/**
 * The markup tools' controller: the tool picked on its {@link app.form.ext.ToolPanel} becomes the
 * viewer's annotation tool, and the shared style toolbar shows that tool's colour, size and
 * opacity.
 */
public final class ToolController implements ToolDelegate {
    /** The viewer's actions; null while the markup mode is not shown. */
    public ViewerActionHandler host;
    /** The hint line over the page workspace; null while the mode is not shown. */
    public ActionCallback callback;
    /** The popup style toolbar and its panels. */
    public final StyleController state = new StyleController();
    public AnnotationType activeTool = AnnotationType.HIGHLIGHT;

    /** Hint text for the given markup tool; the freehand highlighter's for any other type. */
    public static int hintFor(AnnotationType type) {
        switch (type) {
            case AREA_HIGHLIGHT: return R.string.chrome_hint_markup_area;
            case TEXT_HIGHLIGHT: return R.string.chrome_hint_markup_text;
            case UNDERLINE: return R.string.chrome_hint_markup_underline;
            case STRIKE_OUT: return R.string.chrome_hint_markup_strike;
            default: return R.string.chrome_hint_markup_highlight;
        }
    }

    /**
     * Starts {@code type} as the viewer's markup tool and rebuilds the style toolbar for it with
     * the tool's colour (alpha forced opaque; opacity is its own tab) and the toolbar's current
     * size and opacity. Nothing happens while no viewer is attached.
     */
    public void applyType(AnnotationType type) {
        ViewerActionHandler host = this.host;
        if (host == null) {
            return;
        }
        host.startAnnotation(type, AnnotationDomain.MARKUP);
        int color = 0xFF000000 | host.annotationColor(type);
        state.updateToolbar(type, color, state.sizeValue, state.opacityValue);
    }
}
