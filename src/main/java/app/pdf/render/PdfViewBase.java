package app.pdf.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Stack;

import annotation.AnnotQuad;
import annotation.AnnotationDomain;
import app.editor.EditState;
import app.editor.ImeInputConnection;
import app.editor.TextEditOverlay;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.stamp.StampSheetHost;
import editor.input.EditMode;
import editor.input.EditorController;

/**
 * The document view of the PDF viewer: shows the pages the {@link PageAdapter} supplies, one
 * after another along {@link #scrollDirection}, and lets the user scroll, fling and pinch-zoom
 * through them. In {@link PageScrollMode#PageByPage} a swipe moves by one page and a page is
 * always brought to rest filling the view; in {@link PageScrollMode#Continuous} the pages form one
 * strip that scrolls freely. The page most in view is the displayed one ({@link #currentIndex});
 * it gets the high-resolution rendering and the annotation tools' touches.
 *
 * <p>{@link #offsetX} and {@link #offsetY} are the pan still to apply to the displayed page at the
 * next layout, {@link #scale} the zoom (1 = page fitted to the view). The view also carries the
 * tool state that every page view shares (tool, colours, form mode, links) and hands it to the
 * page views as they are made. Subclasses decide what a tap on the page does
 * ({@link #toggleChrome}) and what happens when another page is displayed
 * ({@link #onPageActivated}).
 */
public class PdfViewBase extends AdapterView<PageAdapter>
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Runnable {

    /** Space between pages, in pixels. */
    public static final int GAP = 20;
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 5.0f;

    public PageAdapter adapter;
    /** Page views laid out now, by page index. */
    public final SparseArray<View> pageViews = new SparseArray<>();
    /** Page views taken off screen, kept for the adapter to reuse. */
    public final ArrayList<View> recycled = new ArrayList<>();
    public int currentIndex;
    public int offsetX;
    public int offsetY;
    public float scale = 1.0f;
    public final Scroller scroller;
    public int scrollerLastX;
    public int scrollerLastY;
    /** Set to drop every page view and lay the pages out afresh at the next layout. */
    public boolean resetPending;
    public PageScrollMode pageMode = PageScrollMode.PageByPage;
    public ScrollOrientation scrollDirection = ScrollOrientation.Horizontal;
    /** Pages the user jumped away from (links, search), revisited by back presses. */
    public final Stack<Integer> pageHistory = new Stack<>();
    /** Runs after each layout, e.g. to move the page indicator. */
    public Runnable layoutListener;

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    public boolean scaling;
    public boolean userInteracting;

    // Tool state shared by every page view.
    public AnnotationTool toolMode = AnnotationTool.View;
    public AnnotationDomain annotationDomain = AnnotationDomain.NONE;
    public boolean annotateMode;
    public boolean fillFormMode;
    public boolean prepareFormMode;
    public boolean linksEnabled = true;
    public boolean darkReadingMode;
    public boolean contextMenuSuppressed;
    public boolean renderingPausedByHost;
    public float annotationStrokeWidth = 4.0f;
    public int editTextColor = 0xFF000000;
    public int inkColor = 0xFFFF0000;
    public int highlightColor = 0xFFFFFF00;
    public int areaHighlightColor = 0xFFFFFF00;
    public int textHighlightColor = 0xFFFFFF00;
    public int underlineColor = 0xFF0000FF;
    public int strikeOutColor = 0xFFFF0000;
    public AnnotationActionCallback commentDetailHost;
    public StampSheetHost stampSheetHost;
    public AnnotationChangeListener annotationChangeListener;
    public ActivityHost formListener;
    /** Handed to every page view, so its form controller can reach this view and the activity. */
    public final ViewerFormBridge formBridge = new ViewerFormBridge(this);
    public PageLayout selectedAnnotation;
    /** Search hits per page, drawn by the page views; null when no search is shown. */
    public SparseArray<AnnotQuad[][]> searchHits;

    // Direct (content) editing.
    public boolean directEditorMode;
    public EditMode directEditorTool = EditMode.EditText;
    public String directEditorInsertImagePath;
    public EditorController directEditor;
    public EditorController releasedEditor;
    public EzPdfEditorEngine directEngine;
    public Object directEngineOwner;

    // Content after the last page (the end-of-document ad slot).
    public View endContentView;
    public boolean endContentShown;
    public Runnable endContentStateListener;
    public Runnable endContentVisibilityListener;
    /** Height of the top chrome that currently covers the view, in pixels. */
    public int topChromeInset;
    /** Height of the bottom chrome (dock and system bar) that currently covers the view, in pixels. */
    public int bottomChromeInset;

    public PdfViewBase(Context context) {
        super(context);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    // ---- Hooks for subclasses -------------------------------------------------------------

    /** A single tap on a page in view mode: the reader shows or hides its chrome. */
    public void toggleChrome() {
    }

    /** Page {@code index} became the displayed page. */
    public void onPageActivated(int index) {
    }

    // ---- Adapter and displayed page -------------------------------------------------------

    @Override
    public PageAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(PageAdapter adapter) {
        this.adapter = adapter;
        resetLayout();
    }

    @Override
    public View getSelectedView() {
        return getDisplayedView();
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public int pageCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    public int getDisplayedViewIndex() {
        return currentIndex;
    }

    /** Shows page {@code index} at its start; an index outside the document is ignored. */
    public void setDisplayedViewIndex(int index) {
        if (index < 0 || index >= pageCount()) {
            return;
        }
        scroller.forceFinished(true);
        if (index != currentIndex) {
            currentIndex = index;
            onPageActivated(index);
        }
        resetPending = true;
        requestLayout();
    }

    public View getDisplayedView() {
        return pageViews.get(currentIndex);
    }

    /** Drops every page view so the pages are made and laid out again (mode or size change). */
    public void resetLayout() {
        scroller.forceFinished(true);
        resetPending = true;
        offsetX = 0;
        offsetY = 0;
        requestLayout();
    }

    /** Stops page rendering in every page view (the document is about to change or close). */
    public void cancelRendering() {
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).cancelSideRender(true);
                ((PdfPageView) view).releaseRenderResources();
            }
        }
    }

    /** While paused (activity in the background) page views keep what they show and render nothing. */
    public void setRenderingPausedByHost(boolean paused) {
        renderingPausedByHost = paused;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setRenderingSuspended(paused);
            }
        }
        if (!paused) {
            refreshDisplayedZoom();
        }
    }

    /** Reloads every page view from the document, e.g. after pages were added or a form changed. */
    public void reloadPages() {
        if (adapter != null) {
            adapter.pageSizes.clear();
        }
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                int page = pageViews.keyAt(i);
                PdfPageView pageView = (PdfPageView) view;
                pageView.loadPage(page, adapter.pageSize(page), false);
            }
        }
        requestLayout();
    }

    /** Forgets what the page views show, so the next layout renders every page from scratch. */
    public void resetPages() {
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).resetPage();
            }
        }
        recycled.clear();
        resetLayout();
    }

    /** Redraws the annotations of every page view (after undo or a discarded annotation session). */
    public void reloadAnnotations() {
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).requestRedraw(null);
            }
        }
    }

    /** Reloads page {@code page} if it is laid out now. */
    public void refreshPage(int page) {
        View view = pageViews.get(page);
        if (view instanceof PdfPageView && adapter != null) {
            ((PdfPageView) view).loadPage(page, adapter.pageSize(page), true);
        }
    }

    /**
     * Renders part of page {@code page} again, if it is laid out. {@code viewRegion} is in the page
     * view's own pixels; it is turned into page points through the view's zoom (its width over the
     * fitted bitmap width) and its fit scale.
     */
    public void refreshRegion(int page, Rect viewRegion) {
        View view = pageViews.get(page);
        if (view instanceof PdfPageView) {
            PdfPageView pageView = (PdfPageView) view;
            if (pageView.pageSize == null || pageView.pageScale == 0f || pageView.getWidth() == 0) {
                return;
            }
            float toPage = pageView.pageSize.x / (pageView.getWidth() * pageView.pageScale);
            pageView.reloadRegion(new RectF(viewRegion.left * toPage, viewRegion.top * toPage,
                    viewRegion.right * toPage, viewRegion.bottom * toPage), null);
        }
    }

    /** Drops the rendered bitmaps of every page view, so pages render again from the document. */
    public void clearPageCaches() {
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).releaseRenderResources();
                ((PdfPageView) view).requestRedraw(null);
            }
        }
    }

    /** Drops the rendered bitmaps of page {@code page}, if it is laid out. */
    public void clearPageCache(int page) {
        View view = pageViews.get(page);
        if (view instanceof PdfPageView) {
            ((PdfPageView) view).releaseRenderResources();
            ((PdfPageView) view).requestRedraw(null);
        }
    }

    /** Page views are made again with the current state (after a shared-state change). */
    public void rebindPageViews() {
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                applyState((PdfPageView) view);
                ((PdfPageView) view).invalidateView();
            }
        }
    }

    // ---- Tool state -----------------------------------------------------------------------

    /** Hands the view's shared state to a page view that was just made or reused. */
    public void applyState(PdfPageView pageView) {
        refreshPageColors(pageView);
        pageView.setAnnotationStrokeWidth(annotationStrokeWidth);
        pageView.setEditTextColor(editTextColor);
        pageView.setAnnotationContextMenuSuppressed(contextMenuSuppressed);
        pageView.setLinkHighlighting(linksEnabled && !directEditorMode);
        pageView.setDarkMode(darkReadingMode);
        pageView.setFormInteractionEnabled(fillFormMode || prepareFormMode);
        pageView.setRenderingSuspended(renderingPausedByHost);
        pageView.setCommentDetailHost(commentDetailHost);
        pageView.setVisualStampColorSheetHost(stampSheetHost);
        pageView.setFormChangeListener(formBridge);
        SparseArray<AnnotQuad[][]> hits = searchHits;
        pageView.setSearchBoxes(hits != null ? hits.get(pageView.pageIndex) : null);
        if (annotationDomain != AnnotationDomain.NONE) {
            pageView.clearIncompatibleSelection(annotationDomain);
        }
    }

    /**
     * The drawing colours of a page view: shapes and ink take the ink colour, an area highlight
     * the area highlight colour (text markup takes its colour per stroke, see
     * {@link #markupColor}).
     */
    public void refreshPageColors(PdfPageView pageView) {
        pageView.strokeAlphaColor = inkColor;
        pageView.strokeColor = areaHighlightColor;
        pageView.invalidateView();
    }

    /** Colour of a text markup stroke for the current tool. */
    public int markupColor() {
        switch (toolMode) {
            case Underline:
                return underlineColor;
            case StrikeOut:
                return strikeOutColor;
            case TextHighlight:
                return textHighlightColor;
            default:
                return highlightColor;
        }
    }

    public void setToolMode(AnnotationTool tool) {
        toolMode = tool != null ? tool : AnnotationTool.View;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                // View keeps the selection; switchToViewMode would call back into setToolMode.
                if (toolMode != AnnotationTool.View) {
                    ((PdfPageView) view).clearSelection();
                }
            }
        }
        notifyEndContentState();
    }

    /** The annotation family the active tool works on; other families' selections are dropped. */
    public void setAnnotationDomain(AnnotationDomain domain) {
        annotationDomain = domain != null ? domain : AnnotationDomain.NONE;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).clearIncompatibleSelection(annotationDomain);
            }
        }
    }

    public void setAnnotateMode(boolean enable) {
        annotateMode = enable;
        if (!enable) {
            setToolMode(AnnotationTool.View);
        }
    }

    /** Selects {@code layout} on its page, or clears every selection when null. */
    public void setSelectedAnnotation(PageLayout layout) {
        selectedAnnotation = layout;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                PdfPageView pageView = (PdfPageView) view;
                if (layout != null && pageView.pageIndex == layout.pageIndex) {
                    pageView.applySelectionResult(layout);
                } else {
                    pageView.clearSelection();
                }
            }
        }
    }

    public void setLinksEnabled(boolean enabled) {
        linksEnabled = enabled;
        applyLinkHighlighting(enabled);
    }

    /** Shows or hides the links of every laid-out page, leaving linksEnabled as it is. */
    private void applyLinkHighlighting(boolean on) {
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setLinkHighlighting(on);
            }
        }
    }

    public void setAnnotationContextMenuSuppressed(boolean suppressed) {
        contextMenuSuppressed = suppressed;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setAnnotationContextMenuSuppressed(suppressed);
            }
        }
    }

    public void setAnnotationStrokeWidth(float width) {
        annotationStrokeWidth = width;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setAnnotationStrokeWidth(width);
            }
        }
    }

    public void setEditTextColor(int color) {
        editTextColor = color;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setEditTextColor(color);
            }
        }
    }

    /** Night reading: page views draw their pages inverted. */
    public void setDarkReadingMode(boolean enable) {
        darkReadingMode = enable;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setDarkMode(enable);
            }
        }
    }

    public void setCommentDetailHost(AnnotationActionCallback host) {
        commentDetailHost = host;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setCommentDetailHost(host);
            }
        }
    }

    public void setVisualStampColorSheetHost(StampSheetHost host) {
        stampSheetHost = host;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setVisualStampColorSheetHost(host);
            }
        }
    }

    public void setAnnotationChangeListener(AnnotationChangeListener listener) {
        annotationChangeListener = listener;
    }

    public void setFormChangeListener(ActivityHost listener) {
        formListener = listener;
    }

    /** Filling forms: taps on fields open their editors. */
    public void setFillFormMode(boolean enable) {
        fillFormMode = enable;
        updateFormInteraction();
    }

    /** Preparing forms: fields are placed and edited as objects, not filled. */
    public void setPrepareFormMode(boolean enable) {
        prepareFormMode = enable;
        updateFormInteraction();
    }

    /** Tells every page view whether its form fields take taps now. */
    public void updateFormInteraction() {
        boolean interactive = fillFormMode || prepareFormMode;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setFormInteractionEnabled(interactive);
            }
        }
    }

    /** Ends any form field edit and refreshes the fields of the page views. */
    public void clearFormTarget() {
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).refreshFormFields();
            }
        }
    }

    /** Shows {@code hits} (page index to quads per hit) on the page views; null clears them. */
    public void setSearchHighlights(SparseArray<AnnotQuad[][]> hits) {
        searchHits = hits;
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.valueAt(i);
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).setSearchBoxes(hits != null ? hits.get(pageViews.keyAt(i)) : null);
            }
        }
    }

    public void clearSearchHighlights() {
        setSearchHighlights(null);
    }

    // ---- Direct (content) editing ---------------------------------------------------------

    public void setDirectEditorMode(boolean enable) {
        directEditorMode = enable;
        applyLinkHighlighting(!enable && linksEnabled);
        notifyEndContentState();
    }

    public EditorController getDirectEditor() {
        return directEditor;
    }

    /**
     * The pages, then, while content is edited, the direct editor over them: the active block
     * (its text, caret and selection frame, BlockRenderer) in its content frame, or with none
     * active the overlay's default rects.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (directEditorMode && directEditor != null) {
            TextEditOverlay overlay = directEditor.layout;
            if (overlay.state.activeBlock != null) {
                RectF frame = overlay.getContentBounds();
                overlay.selectionRenderer.drawBlock(canvas, frame, frame);
            } else {
                overlay.draw(canvas);
            }
        }
    }

    /** True while a text edit is open (editing on and text in edit), so the keyboard comes up. */
    @Override
    public boolean onCheckIsTextEditor() {
        EditState state = directEditor != null ? directEditor.session.editState : null;
        return directEditorMode && state != null && state.canUndo && state.isLoading;
    }

    /** The keyboard edits the text in edit through the text controller (ImeInputConnection). */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (!onCheckIsTextEditor()) {
            return null;
        }
        outAttrs.inputType = android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        return new ImeInputConnection(directEditor.session.gesture);
    }

    public EditMode getDirectEditorTool() {
        return directEditorTool;
    }

    /** The content editor's tool: edit what is there, or place a new text box or image. */
    public void setDirectEditorTool(EditMode tool) {
        directEditorTool = tool != null ? tool : EditMode.EditText;
        if (tool != EditMode.InsertImage) {
            directEditorInsertImagePath = null;
        }
        // The editor's taps follow its state's tool (TapHandler).
        if (directEditor != null) {
            directEditor.session.state.mode = directEditorTool;
        }
    }

    /** The picked image the next tap places (InsertImage tool); a cached copy of it. */
    public void setDirectEditorInsertImagePath(String path) {
        directEditorInsertImagePath = path;
        directEditorTool = EditMode.InsertImage;
        // TapHandler places the state's picked image at the next tap.
        if (directEditor != null) {
            directEditor.session.state.selectedText = path;
            directEditor.session.state.mode = EditMode.InsertImage;
        }
    }

    // ---- Content after the last page ------------------------------------------------------

    /** Shows {@code view} after the last page; null removes it. */
    public void setEndContentView(View view) {
        if (endContentView != null) {
            removeViewInLayout(endContentView);
        }
        endContentView = view;
        endContentShown = false;
        requestLayout();
    }

    /** Runs when whether the end content may be shown changes (zoom, tools). */
    public void setEndContentStateChangedListener(Runnable listener) {
        endContentStateListener = listener;
    }

    /** Runs when the end content scrolls into or out of view. */
    public void setEndContentVisibilityChangedListener(Runnable listener) {
        endContentVisibilityListener = listener;
    }

    /** True while the end content is laid out inside the view. */
    public boolean endContentVisible() {
        return endContentShown;
    }

    /**
     * True while the end content must not show: while zoomed in, while a tool other than view is
     * active, or while editing content, so nothing covers or jumps under the user's work.
     */
    public boolean endContentBlocked() {
        return scale > MIN_SCALE + 0.01f || toolMode != AnnotationTool.View || directEditorMode;
    }

    public void notifyEndContentState() {
        Runnable listener = endContentStateListener;
        if (listener != null) {
            listener.run();
        }
    }

    /** Height of the top chrome over the view; the first page starts below it. */
    public void setTopChromeInset(int inset) {
        if (inset != topChromeInset) {
            topChromeInset = inset;
            requestLayout();
        }
    }

    // ---- Layout ---------------------------------------------------------------------------

    public boolean horizontal() {
        return scrollDirection == ScrollOrientation.Horizontal;
    }

    /** Gets (making it if needed) the page view for {@code page} and lays it out at its size. */
    public View obtainPage(int page) {
        View view = pageViews.get(page);
        if (view == null) {
            View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            view = adapter.getView(page, convert, this);
            LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(view, 0, params, true);
            pageViews.append(page, view);
            if (view instanceof PdfPageView) {
                applyState((PdfPageView) view);
            }
        }
        measurePage(view);
        return view;
    }

    /** Measures a page view at its fitted size times the zoom. */
    public void measurePage(View view) {
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width = Math.max(1, Math.round(view.getMeasuredWidth() * scale));
        int height = Math.max(1, Math.round(view.getMeasuredHeight() * scale));
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * How far a page of the given size may be panned: a page smaller than the view is centred, a
     * larger one may move until its edges reach the view's edges.
     */
    public Rect scrollBounds(int left, int top, int right, int bottom) {
        int width = getWidth();
        int height = getHeight() - topChromeInset;
        int xmin = width - right;
        int xmax = -left;
        int ymin = topChromeInset + height - bottom;
        int ymax = topChromeInset - top;
        if (xmin > xmax) {
            xmin = xmax = (xmin + xmax) / 2;
        }
        if (ymin > ymax) {
            ymin = ymax = (ymin + ymax) / 2;
        }
        return new Rect(xmin, ymin, xmax, ymax);
    }

    public Rect scrollBounds(View view) {
        return scrollBounds(view.getLeft() + offsetX, view.getTop() + offsetY,
                view.getLeft() + view.getMeasuredWidth() + offsetX, view.getTop() + view.getMeasuredHeight() + offsetY);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int count = pageCount();
        if (count == 0) {
            return;
        }
        if (currentIndex >= count) {
            currentIndex = count - 1;
        }
        if (resetPending) {
            // Every page view goes back to the pool and the displayed page starts fitted.
            for (int i = 0; i < pageViews.size(); i++) {
                recycle(pageViews.valueAt(i));
            }
            pageViews.clear();
            removeAllViewsInLayout();
            if (endContentView != null) {
                endContentShown = false;
            }
            resetPending = false;
            offsetX = 0;
            offsetY = 0;
        }

        View current = pageViews.get(currentIndex);
        int cvLeft;
        int cvTop;
        if (current != null) {
            cvLeft = current.getLeft() + offsetX;
            cvTop = current.getTop() + offsetY;
        } else {
            current = obtainPage(currentIndex);
            cvLeft = (getWidth() - current.getMeasuredWidth()) / 2;
            cvTop = horizontal() ? topChromeInset + (getHeight() - topChromeInset - current.getMeasuredHeight()) / 2
                    : topChromeInset;
            if (cvTop < topChromeInset && !horizontal()) {
                cvTop = topChromeInset;
            }
        }
        offsetX = 0;
        offsetY = 0;

        // The displayed page moves on once the neighbour covers the middle of the view.
        boolean moved = false;
        if (!userInteracting || pageMode == PageScrollMode.Continuous) {
            if (horizontal()) {
                if (cvLeft + current.getMeasuredWidth() + GAP / 2 < getWidth() / 2 && currentIndex + 1 < count) {
                    cvLeft += current.getMeasuredWidth() + GAP;
                    moved = setCurrentFromLayout(currentIndex + 1);
                } else if (cvLeft - GAP / 2 > getWidth() / 2 && currentIndex > 0) {
                    View previous = obtainPage(currentIndex - 1);
                    cvLeft -= previous.getMeasuredWidth() + GAP;
                    moved = setCurrentFromLayout(currentIndex - 1);
                }
            } else {
                if (cvTop + current.getMeasuredHeight() + GAP / 2 < getHeight() / 2 && currentIndex + 1 < count) {
                    cvTop += current.getMeasuredHeight() + GAP;
                    moved = setCurrentFromLayout(currentIndex + 1);
                } else if (cvTop - GAP / 2 > getHeight() / 2 && currentIndex > 0) {
                    View previous = obtainPage(currentIndex - 1);
                    cvTop -= previous.getMeasuredHeight() + GAP;
                    moved = setCurrentFromLayout(currentIndex - 1);
                }
            }
        }
        current = obtainPage(currentIndex);

        // Keep the displayed page inside its pan limits, across the scroll axis always and along
        // it too in page-by-page mode once the user let go.
        Rect bounds = scrollBounds(cvLeft, cvTop, cvLeft + current.getMeasuredWidth(), cvTop + current.getMeasuredHeight());
        boolean settle = scroller.isFinished() && !userInteracting;
        if (horizontal()) {
            cvTop = clamp(cvTop, bounds.top + cvTop, bounds.bottom + cvTop);
            if (settle && pageMode == PageScrollMode.PageByPage) {
                cvLeft = clamp(cvLeft, bounds.left + cvLeft, bounds.right + cvLeft);
            }
        } else {
            cvLeft = clamp(cvLeft, bounds.left + cvLeft, bounds.right + cvLeft);
            if (settle && pageMode == PageScrollMode.PageByPage) {
                cvTop = clamp(cvTop, bounds.top + cvTop, bounds.bottom + cvTop);
            }
        }
        if (pageMode == PageScrollMode.Continuous) {
            // The displayed first page stops at its start; the whole strip's ends are held below.
            if (horizontal()) {
                if (currentIndex == 0 && cvLeft > Math.max(0, (getWidth() - current.getMeasuredWidth()) / 2)) {
                    cvLeft = Math.max(0, (getWidth() - current.getMeasuredWidth()) / 2);
                }
            } else if (currentIndex == 0 && cvTop > topChromeInset) {
                cvTop = topChromeInset;
            }
        }
        current.layout(cvLeft, cvTop, cvLeft + current.getMeasuredWidth(), cvTop + current.getMeasuredHeight());

        // Neighbours before and after, as far as they can be seen (one each way in page-by-page).
        int first = currentIndex;
        int last = currentIndex;
        int edge = horizontal() ? cvLeft : cvTop;
        for (int page = currentIndex - 1; page >= 0; page--) {
            if (pageMode == PageScrollMode.Continuous && edge - GAP <= 0) {
                break;
            }
            View view = obtainPage(page);
            if (horizontal()) {
                int r = edge - GAP;
                int t = crossStart(view.getMeasuredHeight(), getHeight() - topChromeInset, cvTop - topChromeInset) + topChromeInset;
                view.layout(r - view.getMeasuredWidth(), t, r, t + view.getMeasuredHeight());
                edge = r - view.getMeasuredWidth();
            } else {
                int b = edge - GAP;
                int l = crossStart(view.getMeasuredWidth(), getWidth(), cvLeft);
                view.layout(l, b - view.getMeasuredHeight(), l + view.getMeasuredWidth(), b);
                edge = b - view.getMeasuredHeight();
            }
            first = page;
            if (pageMode == PageScrollMode.PageByPage) {
                break;
            }
        }
        edge = horizontal() ? cvLeft + current.getMeasuredWidth() : cvTop + current.getMeasuredHeight();
        int viewEnd = horizontal() ? getWidth() : getHeight();
        for (int page = currentIndex + 1; page < count; page++) {
            if (edge + GAP >= viewEnd && pageMode == PageScrollMode.Continuous) {
                break;
            }
            View view = obtainPage(page);
            if (horizontal()) {
                int l = edge + GAP;
                int t = crossStart(view.getMeasuredHeight(), getHeight() - topChromeInset, cvTop - topChromeInset) + topChromeInset;
                view.layout(l, t, l + view.getMeasuredWidth(), t + view.getMeasuredHeight());
                edge = l + view.getMeasuredWidth();
            } else {
                int t = edge + GAP;
                int l = crossStart(view.getMeasuredWidth(), getWidth(), cvLeft);
                view.layout(l, t, l + view.getMeasuredWidth(), t + view.getMeasuredHeight());
                edge = t + view.getMeasuredHeight();
            }
            last = page;
            if (pageMode == PageScrollMode.PageByPage) {
                break;
            }
        }
        layoutEndContent(count, last, edge);
        if (pageMode == PageScrollMode.Continuous && (last == count - 1 || first == 0)) {
            // The strip's end (the end content's while it may show) stops at the view's end, and its
            // start at the first page's place, which wins: a shorter strip stays at its start. The
            // layout is done again from there.
            int shift = 0;
            if (last == count - 1) {
                View tail = endContentView != null && !endContentBlocked() ? endContentView : pageViews.get(last);
                shift = Math.max(0, horizontal() ? getWidth() - tail.getRight() : getHeight() - tail.getBottom());
            }
            if (first == 0) {
                View head = pageViews.get(0);
                shift = Math.min(shift, horizontal() ? Math.max(0, (getWidth() - head.getMeasuredWidth()) / 2) - head.getLeft()
                        : topChromeInset - head.getTop());
            }
            if (shift != 0) {
                offsetX = horizontal() ? shift : 0;
                offsetY = horizontal() ? 0 : shift;
                onLayout(changed, left, top, right, bottom);
                if (moved) {
                    onPageActivated(currentIndex);
                }
                return;
            }
        }

        // Page views no longer in range go back to the pool.
        for (int i = pageViews.size() - 1; i >= 0; i--) {
            int page = pageViews.keyAt(i);
            if (page < first || page > last) {
                View view = pageViews.valueAt(i);
                pageViews.removeAt(i);
                removeViewInLayout(view);
                recycle(view);
            }
        }

        if (moved) {
            onPageActivated(currentIndex);
        }
        refreshDisplayedZoom();
        Runnable listener = layoutListener;
        if (listener != null) {
            listener.run();
        }
    }

    /**
     * Places the end content after the last page when that page is laid out, and reports changes.
     * It counts as shown from when its start reaches the view's end, so a GONE one is too once the
     * strip stops there.
     */
    public void layoutEndContent(int count, int last, int edge) {
        View end = endContentView;
        boolean shown = false;
        if (end != null) {
            if (last == count - 1 && !endContentBlocked()) {
                if (end.getParent() == null) {
                    LayoutParams params = end.getLayoutParams();
                    if (params == null) {
                        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    }
                    addViewInLayout(end, -1, params, true);
                }
                // A GONE one (no ad loading or shown) takes no room: the strip ends at the last page.
                int gap = end.getVisibility() == GONE ? 0 : GAP;
                int width = !horizontal() ? getWidth() : gap > 0 ? getWidth() / 2 : 0;
                end.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                if (horizontal()) {
                    int l = edge + gap;
                    int t = (getHeight() - end.getMeasuredHeight()) / 2;
                    end.layout(l, t, l + end.getMeasuredWidth(), t + end.getMeasuredHeight());
                    shown = l <= getWidth();
                } else {
                    int t = edge + gap;
                    end.layout(0, t, end.getMeasuredWidth(), t + end.getMeasuredHeight());
                    shown = t <= getHeight();
                }
            } else if (end.getParent() == this) {
                removeViewInLayout(end);
            }
        }
        if (shown != endContentShown) {
            endContentShown = shown;
            Runnable listener = endContentVisibilityListener;
            if (listener != null) {
                listener.run();
            }
        }
    }

    public boolean setCurrentFromLayout(int index) {
        if (index == currentIndex) {
            return false;
        }
        View old = pageViews.get(currentIndex);
        if (old instanceof PdfPageView) {
            ((PdfPageView) old).releaseRenderResources();
        }
        currentIndex = index;
        return true;
    }

    /** Asks the displayed page to render its visible part at full resolution for the zoom. */
    public void refreshDisplayedZoom() {
        View view = pageViews.get(currentIndex);
        if (view instanceof PdfPageView && !renderingPausedByHost && scroller.isFinished() && !scaling) {
            ((PdfPageView) view).updateZoomView();
        }
    }

    public void recycle(View view) {
        if (view == endContentView || view == null) {
            return;
        }
        if (view instanceof PdfPageView) {
            ((PdfPageView) view).releaseRenderResources();
        }
        recycled.add(view);
    }

    /**
     * Where a neighbouring page starts across the scroll axis: centred when it fits the view,
     * else lined up with the displayed page, so zoomed pages stay in one column (or row).
     */
    public static int crossStart(int size, int available, int currentStart) {
        return size <= available ? (available - size) / 2 : currentStart;
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    // ---- Touch ----------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        // While content is edited, the direct editor takes the touches it handles (taps on blocks).
        if (directEditorMode && directEditor != null && directEditor.onTouchEvent(event)) {
            return true;
        }
        // Annotation tools draw on the displayed page instead of moving the view; while filling a
        // form, a touch on a field (or its menu) goes to the page's form controller.
        if ((toolMode != AnnotationTool.View || fillFormMode) && event.getPointerCount() == 1) {
            View view = getDisplayedView();
            if (view instanceof PdfPageView && forwardToolTouch((PdfPageView) view, event)) {
                return true;
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            userInteracting = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            userInteracting = false;
            // Settling waits for the layout that may move the displayed page on.
            post(this);
        }
        requestLayout();
        return true;
    }

    /**
     * Gives a touch to the displayed page's tool: markup tools stroke over text, the area tools
     * drag a box, the eraser erases the drawings its drag crosses, the redaction eraser goes to
     * the page's gesture handler, ink and shapes to its ink handler. False leaves the touch to
     * scrolling (a tool the page views do not draw with).
     */
    public boolean forwardToolTouch(PdfPageView page, MotionEvent event) {
        switch (toolMode) {
            case Highlight:
            case TextHighlight:
                page.handleMarkupTouch(markupColor(), 1, event);
                return true;
            case Underline:
                page.handleMarkupTouch(underlineColor, 2, event);
                return true;
            case StrikeOut:
                page.handleMarkupTouch(strikeOutColor, 3, event);
                return true;
            case RedactText:
                page.handleMarkupTouch(0xFF000000, 4, event);
                return true;
            case CopyText:
                page.handleMarkupTouch(0, 5, event);
                return true;
            case AreaHighlight:
                page.handleAnnotationTouch(event, false);
                return true;
            case RedactArea:
                page.handleAnnotationTouch(event, true);
                return true;
            case Eraser:
                page.handleEraserTouch(event, directEditor);
                return true;
            case RedactEraser:
                page.handleGestureTouch(event);
                return true;
            case Ink:
                // The stroke goes to the page's ink handler, which adds it on the editor's queue.
                page.handleShapeTouch(event, 4, directEditor, null);
                return true;
            case ShapeSquare:
                // The shapes take the same handler; its tool number picks the shape (2 a square).
                page.handleShapeTouch(event, 2, directEditor, null);
                return true;
            case ShapeCircle:
                page.handleShapeTouch(event, 5, directEditor, null);
                return true;
            case ShapeLine:
                page.handleShapeTouch(event, 3, directEditor, null);
                return true;
            case View:
                // Filling a form: a touch off the fields is left to scrolling.
                return page.handleFormTouch(event, 0);
            case FormText:
                // The prepare tools place a field of their type (FormFieldController's types 1
                // text, 2 check box, 3 radio button, 4 choice) where a touch meets no field.
                return page.handleFormTouch(event, 1);
            case FormCheckbox:
                return page.handleFormTouch(event, 2);
            case FormRadio:
                return page.handleFormTouch(event, 3);
            case FormDropdown:
                return page.handleFormTouch(event, 4);
            case FormSignature:
                return page.handleFormTouch(event, 0);
            default:
                return false;
        }
    }

    /** After a drag without fling, page-by-page mode brings the nearest page to rest. */
    public void settle() {
        View current = getDisplayedView();
        if (current == null) {
            return;
        }
        Rect bounds = scrollBounds(current);
        int dx = clamp(0, bounds.left, bounds.right);
        int dy = clamp(0, bounds.top, bounds.bottom);
        if (pageMode == PageScrollMode.Continuous) {
            // Only the cross axis is held to the page.
            if (horizontal()) {
                dx = 0;
            } else {
                dy = 0;
            }
        }
        if (dx != 0 || dy != 0) {
            scrollerLastX = 0;
            scrollerLastY = 0;
            scroller.startScroll(0, 0, dx, dy, 300);
            post(this);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scroller.forceFinished(true);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (toolMode == AnnotationTool.View) {
            toggleChrome();
        } else if (toolMode == AnnotationTool.VirtualSignature) {
            // The picture or note waiting in AnnotationUtils goes down where the page was tapped.
            View view = getDisplayedView();
            if (view instanceof PdfPageView) {
                ((PdfPageView) view).placePendingAnnotation(e.getX(), e.getY());
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scaling) {
            offsetX -= Math.round(distanceX);
            offsetY -= Math.round(distanceY);
            requestLayout();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (scaling) {
            return true;
        }
        View current = getDisplayedView();
        if (current == null) {
            return true;
        }
        if (pageMode == PageScrollMode.PageByPage) {
            // A fling along the scroll axis moves exactly one page when the page's edge is shown.
            Rect bounds = scrollBounds(current);
            float along = horizontal() ? velocityX : velocityY;
            boolean atStart = horizontal() ? bounds.right <= 0 : bounds.bottom <= 0;
            boolean atEnd = horizontal() ? bounds.left >= 0 : bounds.top >= 0;
            if (Math.abs(along) > 1000f && (Math.abs(horizontal() ? velocityX : velocityY) > Math.abs(horizontal() ? velocityY : velocityX))) {
                if (along < 0 && atEnd && currentIndex + 1 < pageCount()) {
                    slideToPage(currentIndex + 1);
                    return true;
                }
                if (along > 0 && atStart && currentIndex > 0) {
                    slideToPage(currentIndex - 1);
                    return true;
                }
            }
        }
        scrollerLastX = 0;
        scrollerLastY = 0;
        scroller.fling(0, 0, (int) velocityX, (int) velocityY, -100000, 100000, -100000, 100000);
        post(this);
        return true;
    }

    /** Slides the view so page {@code page} comes to rest in view. */
    public void slideToPage(int page) {
        View current = getDisplayedView();
        if (current == null) {
            setDisplayedViewIndex(page);
            return;
        }
        int distance;
        if (horizontal()) {
            distance = page > currentIndex ? -(current.getRight() - getWidth() / 2 + GAP + getWidth() / 2)
                    : getWidth() / 2 - current.getLeft() + GAP + getWidth() / 2;
            scroller.startScroll(0, 0, distance, 0, 400);
        } else {
            distance = page > currentIndex ? -(current.getBottom() - getHeight() / 2 + GAP + getHeight() / 2)
                    : getHeight() / 2 - current.getTop() + GAP + getHeight() / 2;
            scroller.startScroll(0, 0, 0, distance, 400);
        }
        scrollerLastX = 0;
        scrollerLastY = 0;
        post(this);
    }

    /** One step of a fling or slide. */
    @Override
    public void run() {
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            offsetX += x - scrollerLastX;
            offsetY += y - scrollerLastY;
            scrollerLastX = x;
            scrollerLastY = y;
            requestLayout();
            post(this);
        } else if (!userInteracting) {
            settle();
            refreshDisplayedZoom();
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        offsetX = 0;
        offsetY = 0;
        return true;
    }

    /** Zooms about the focus point: the page point under the fingers stays under them. */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float previous = scale;
        scale = Math.min(Math.max(scale * detector.getScaleFactor(), MIN_SCALE), MAX_SCALE);
        float factor = scale / previous;
        View current = getDisplayedView();
        if (current != null) {
            int focusX = (int) detector.getFocusX() - (current.getLeft() + offsetX);
            int focusY = (int) detector.getFocusY() - (current.getTop() + offsetY);
            offsetX += (int) (focusX - focusX * factor);
            offsetY += (int) (focusY - focusY * factor);
            requestLayout();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
        notifyEndContentState();
        refreshDisplayedZoom();
    }
}
