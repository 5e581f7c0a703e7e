package app.form.tools;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import annotation.AnnotationDomain;
import annotation.AnnotationType;

import app.dispatch.ChromePanel;
import app.form.ext.ToolDelegate;
import app.form.ext.ToolPanel;
import app.form.ext.ToolSelection;
import app.pdf.render.ViewerActionHandler;
import app.sheet.SheetFactory;
import app.ui.listeners.MultiClickListener;
import app.style.StyleController;
import app.support2.ActionCallback;

import chrome.DockView;

import com.synedor.documentreader.wordoffice.R;

/**
 * The markup tools' controller: the tool picked on its {@link app.form.ext.ToolPanel} becomes the
 * viewer's annotation tool, and the shared style toolbar shows that tool's colour, size and
 * opacity. It is the MARKUP mode's panel: entering the mode docks the {@link ToolPanel} and starts
 * the remembered tool.
 */
public final class ToolController implements ToolDelegate, ChromePanel {
    /** The panel's tools in dock order, with their icon and label. */
    private static final AnnotationType[] TOOLS = {AnnotationType.HIGHLIGHT, AnnotationType.AREA_HIGHLIGHT,
            AnnotationType.TEXT_HIGHLIGHT, AnnotationType.UNDERLINE, AnnotationType.STRIKE_OUT};
    private static final int[] LABELS = {R.string.chrome_markup_highlight, R.string.chrome_markup_area,
            R.string.chrome_markup_text, R.string.chrome_markup_underline, R.string.chrome_markup_strike};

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

    /**
     * Opens the annotation session for {@code host} (the viewer's ViewerActionHandler), docks the
     * markup tools in {@code toolContainer} (a tap goes to MultiClickListener kind 3), shows the
     * hint line in {@code panelContainer} and starts the remembered tool; the style panels dock
     * through {@code sheets}.
     */
    @Override
    public void attach(Object host, ViewGroup panelContainer, ViewGroup toolContainer, Object sheets) {
        ViewerActionHandler viewer = (ViewerActionHandler) host;
        this.host = viewer;
        panelContainer.removeAllViews();
        toolContainer.removeAllViews();
        viewer.openAnnotations();
        callback = new ActionCallback(panelContainer);
        state.container = panelContainer;
        state.host = (SheetFactory) sheets;
        ToolPanel panel = new ToolPanel(toolContainer.getContext(), null);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER);
        for (int i = 0; i < TOOLS.length; i++) {
            DockView tool = new DockView(panel.getContext(), R.drawable.chrome_ic_markup, LABELS[i]);
            tool.setTag(TOOLS[i]);
            tool.setOnClickListener(new MultiClickListener(3, panel, new ToolSelection(TOOLS[i])));
            panel.addView(tool, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        panel.delegate = this;
        panel.setActiveTool(activeTool);
        toolContainer.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        applyType(activeTool);
        callback.showHint(hintFor(activeTool));
    }

    /** Closes the style panel and the hint and empties both containers; the tool is remembered. */
    @Override
    public void detach(ViewGroup panelContainer, ViewGroup toolContainer) {
        state.hidePanel(false);
        state.container = null;
        state.host = null;
        if (callback != null) {
            callback.dismiss();
        }
        callback = null;
        panelContainer.removeAllViews();
        toolContainer.removeAllViews();
        host = null;
    }

    /** Back closes the style panel while one is shown. */
    @Override
    public boolean handleBack() {
        return state.hidePanel(true);
    }

    /** The markup tools list nothing of the document. */
    @Override
    public void refresh() {
    }
}
