/*
 * Runs the draw mode. activate stores the action handler, clears both containers, opens
 * annotations, wires the StyleController to the workspace and tool host, applies the active tool
 * and builds the tool dock. deactivate undoes this in reverse and clears every reference.
 * applyTool and the StyleChangeListener callbacks push stroke width, color and opacity for the
 * active tool into StyleSettings, the DocumentActivity and its PdfViewBase.
 */
package app.draw;

import numeric.QuadFilter;
import reader.ModeProvider;
import app.dispatch.ReaderAction;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import chrome.ViewAnimUtils;
import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;
import app.sheet.SheetFactory;
import app.support2.ActionCallback;
import annotation.AnnotationDomain;
import annotation.AnnotationType;
import app.style.StyleChangeListener;
import app.style.StyleController;
import style.StyleSettings;
import app.style.StyleToolbar;
import app.pdf.render.PdfViewBase;
import app.pdf.render.ViewerActionHandler;

/**
 * Draw-tool mode: a tool dock (pen, line, shapes, eraser) plus the shared
 * {@link StyleSettings} / {@link StyleToolbar} style sheet.
 */
public final class InkToolController implements ModeProvider, ToolBarListener, StyleChangeListener {

    /** Hint text for the given draw tool. */
    public static int getToolHint(AnnotationType type) {
        // A null type throws from the switch. INK and any tool without its own case get the ink
        // hint.
        switch (type) {
            case SHAPE_LINE: return R.string.chrome_hint_draw_line;
            case SHAPE_RECT: return R.string.chrome_hint_draw_rect;
            case SHAPE_OVAL: return R.string.chrome_hint_draw_oval;
            case ERASER:    return R.string.chrome_hint_draw_erase;
            default:        return R.string.chrome_hint_draw_ink;
        }
    }
    public ViewerActionHandler host;
    public ActionCallback overlay;
    public AnnotationToolBar toolBar;
    /**
     * Created once on first activation and kept afterwards, so per-tool widths and opacities carry
     * over between activations.
     */
    public StyleSettings drawView;
    public final StyleController drawState = new StyleController();
    public AnnotationType activeTool = AnnotationType.INK;

    @Override public final ReaderAction mode() { return ReaderAction.DRAW; }

    @Override
    public final void activate(ViewerActionHandler actions, ViewGroup workspace, ViewGroup menu, SheetFactory toolHost) {
        host = actions;
        if (drawView == null) drawView = new StyleSettings(workspace.getContext());
        workspace.removeAllViews(); menu.removeAllViews();

        actions.openAnnotations();
        overlay = new ActionCallback(workspace);

        // This check comes after openAnnotations and the overlay have already run, so those steps
        // have taken place when it throws.
        if (toolHost == null) throw new IllegalArgumentException();
        drawState.container = workspace;
        drawState.host = toolHost;
        drawState.listener = this;

        // Must follow the assignment of host, because applyTool returns without effect while host
        // is null.
        applyTool(activeTool);
        overlay.showHint(getToolHint(activeTool));

        AnnotationToolBar bar = new AnnotationToolBar(menu.getContext(), null);
        bar.activeTool = AnnotationType.INK;
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        bar.addTool(AnnotationType.INK, R.drawable.chrome_ic_pen, R.string.chrome_annot_pen);
        bar.addTool(AnnotationType.SHAPE_LINE, R.drawable.chrome_ic_shape_line, R.string.chrome_annot_line);
        bar.addTool(AnnotationType.SHAPE_RECT, R.drawable.chrome_ic_shape_rect, R.string.chrome_annot_rect);
        bar.addTool(AnnotationType.SHAPE_OVAL, R.drawable.chrome_ic_shape_oval, R.string.chrome_annot_oval);
        bar.addTool(AnnotationType.ERASER, R.drawable.chrome_ic_eraser, R.string.chrome_annot_eraser);
        bar.setListener(this);
        // Called after all tools are added, so the controller's activeTool overrides the INK value
        // set on the bar above.
        bar.setActiveTool(activeTool);
        toolBar = bar;
        menu.addView(bar, new ViewGroup.LayoutParams(-1, -1));
        ViewAnimUtils.fadeIn(bar);
    }

    @Override
    public final boolean isActive() { return drawState.hidePanel(true); }

    @Override
    public final void deactivate(ViewGroup workspace, ViewGroup menu) {
        // The popup panel is removed and every StyleController reference is cleared, so the
        // controller no longer holds the workspace or the tool host.
        drawState.hidePanel(false);
        StyleToolbar panel = drawState.popupBar;
        if (panel != null) {
            ViewGroup container = drawState.container;
            if (container != null) container.removeView(panel);
        }
        drawState.popupBar = null;
        drawState.container = null;
        drawState.host = null;
        drawState.listener = null;

        if (overlay != null) overlay.dismiss();
        overlay = null;
        workspace.removeAllViews(); menu.removeAllViews();
        host = null; toolBar = null;
    }

    /** Commits the active tool, size and the shared opacity to the view and style panel. */
    public final void applyTool(AnnotationType type) {
        // Does nothing before activate or after deactivate.
        if (host == null) return;
        // The limit is 8 for INK and 12 for every other tool, the same limit onSizeChanged uses.
        float strokeW = QuadFilter.clamp(drawView.getStrokeWidth(type), type == AnnotationType.INK ? 8f : 12f);
        host.startAnnotation(type, AnnotationDomain.DRAW);
        DocumentActivity activity = host.activity;
        activity.annotationStrokeWidth = strokeW;
        PdfViewBase view = activity.docView;
        if (view != null) view.setAnnotationStrokeWidth(strokeW);
        // Forces full alpha on the color, for example 0x00336699 becomes 0xFF336699; opacity is
        // passed separately as alpha.
        int color = 0xFF000000 | host.annotationColor(type);
        int alpha = drawView.getOpacity(type);
        drawState.updateToolbar(type, color, strokeW, alpha);
    }

    @Override
    public final void onColorChanged(int argb) {
        // Ignored while inactive; otherwise the color is stored for the active tool only.
        if (host != null) host.setAnnotationColor(activeTool, argb);
    }

    @Override
    public final void onSizeChanged(float size) {
        float max = activeTool == AnnotationType.INK ? 8f : 12f;
        // Snap the width to half-point steps.
        float strokeW = QuadFilter.clamp(Math.round(QuadFilter.clamp(size, max) / 0.5f) * 0.5f, max);
        // The width is stored even while inactive; the activity and view are updated only when
        // host is set.
        drawView.setStrokeWidth(activeTool, strokeW);
        if (host != null) {
            DocumentActivity activity = host.activity;
            activity.annotationStrokeWidth = strokeW;
            PdfViewBase view = activity.docView;
            if (view != null) view.setAnnotationStrokeWidth(strokeW);
        }
    }

    @Override
    public final void onOpacityChanged(int percent) {
        // Only stored; the toolbar and document view are not updated here.
        drawView.setOpacity(activeTool, percent);
    }
}
