package app.pdf.render;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.impl.q9_2;
import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge;

import app.analytics.PdfAnnotationManager;
import annotation.AnnotationDomain;
import annotation.AnnotationSpec;
import annotation.AnnotationType;
import app.annotation.RenderKey;
import annotation.PageSize;
import app.blocks.BlockActions;
import app.callback.StampSheetCallback;
import app.dispatch.ReaderAction;
import app.dispatch.PdfController;
import app.dispatch.AnnotationSummary;
import app.comment.CommentTool;
import app.comment.CommentTextCallback;
import app.concurrent.TaskFuture;
import app.diag.DiagnosticLog;
import app.editor.GuardedExecutor;
import app.editor.Result;
import app.forms.FetchTask;
import app.forms.FormField;
import app.gesture.GestureState;
import app.form.ui.HandleRects;
import app.ui.TabIndicatorHelper;
import app.matching.DomainMatcher;
import annotation.AnnotQuad;
import app.pdf.model.PdfAnnot;
import app.pdf.model.PdfLink;
import app.history.TextLayoutUtils;
import app.render2.OverlayRenderer;
import app.render2.ShapeDrawer;
import app.sheet.SheetFactory;
import app.style.StylePanel;
import app.snapshot.PageSnapshotSupplier;
import app.stamp.StampSheetHost;
import app.support.MultiTaskHelper;
import app.support2.DrawTools;
import app.support2.SheetResultHandler;
import app.support2.ViewSnapshotSupplier;
import java.util.function.Supplier;
import app.task.TaskKey;
import app.task.TaskRunner;
import app.task2.BaseTask;
import app.textgeom.QuadMerger;
import app.util3.CollectionUtils;
import chrome.UiUtils;
import forms.controller.FormFieldController;
import editor.input.EditorController;
import app.ink.EraserController;
import app.ink.InkResultCallback;
import app.ink.DragBubbleTracker;
import ui.touch.InkTouchHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import android.view.Gravity;

/**
 * A ViewGroup whose children all cover the page area: pageImageView with the page bitmap,
 * zoomImageView with the zoom patch, overlayView for selections and gesture previews, and, when
 * needed, a centred loading spinner or error image.
 */
public final class PdfPageView extends ViewGroup implements OverlayRenderer, controller.AdStateController {
    public static final int DEFAULT_STATE;
    /**
     * While true, reloadRegion does not re-render a region on its own and falls back to
     * requestRedraw. loadPage and resetPage set it back to false.
     */
    public boolean reloadPaused;
    /**
     * Page-point rectangle that startImagePick copies for the image the picker will return.
     * pendingPickTarget holds the page and pendingPickTargetMode holds the annotation id, which is
     * 0 for a new image.
     */
    public RectF pendingPickRect;
    /**
     * Child that shows the high-resolution patch of the visible area while the view is laid out at
     * a size other than the fitted page. updateZoomView creates it lazily and
     * releaseRenderResources removes it.
     */
    public OpaqueImageView zoomImageView;
    public int pendingPickTargetMode;
    /**
     * View size and visible rectangle (view-local) of the last patch request. updateZoomView
     * starts no new render while both still match, and onLayout places zoomImageView at
     * cachedViewRect only while the size is unchanged.
     */
    public Point cachedViewSize;
    public Rect cachedViewRect;
    /**
     * Task that renders the zoom patch into frontBitmap. While it runs, updateZoomView cancels it
     * instead of swapping the patch buffers.
     */
    public BaseTask renderTask;
    /**
     * A second patch render. cancelSideRender clears it together with sideBitmap, and
     * updateZoomView waits for it only when sideBitmap is the buffer about to be drawn into.
     */
    public BitmapLoadCallback sideRenderTask;
    /**
     * Handle rectangles of the selected form field as the overlay last drew them, in view-local
     * pixels. handleFormTouch hit-tests against them, and invalidateOverlay and
     * setFormInteractionEnabled drop them.
     */
    public HandleRects formMapData;
    public Bitmap sideBitmap;
    public FormFieldController formController;
    public OverlayView overlayView;
    public TaskRunner formActionDispatcher;
    /**
     * Search hit quads, one array per result. setSearchBoxes also resets searchBoxIndex to -1.
     */
    public AnnotQuad[][] searchBoxes;
    public boolean formInteractionEnabled;
    public ViewerFormBridge formChangeListener;
    public PdfLink[] pageLinks;
    /**
     * Runs the stamp color lookup started from handleFieldTap. Without it, the recolor button only
     * shows the failure toast.
     */
    public GuardedExecutor documentMutationDispatcher;
    public boolean linkHighlighting;
    public StampSheetHost stampColorSheetHost;
    /**
     * Restarted by every loadPage and cancelled by resetPage.
     */
    public PageLinksTask linksTask;
    /**
     * Session counter for the stamp color sheet. handleFieldTap, cancelStampRequest and
     * setVisualStampColorSheetHost bump it, and showStampColorSheet ignores any result whose
     * session no longer equals it.
     */
    public long stampRevision;
    public ProgressBar loadingProgress;
    public boolean stampColorSheetVisible;
    public OpaqueImageView errorView;
    /**
     * Needed for the comment button (index 2) in handleFieldTap; while it is null, a tap there
     * falls through to the delete check.
     */
    public AnnotationActionCallback commentDetailHost;
    /** 是否有脏区域待处理 */
    public boolean atomicRegionPending;
    /**
     * Incremented by every full redraw, page load, reset and region reload, whether started or
     * coalesced. atomicRegionCount keeps the value belonging to the region render in flight.
     */
    public int reloadGeneration;
    /**
     * Bounds of the selection in page points. During a drag it holds the live preview rectangle,
     * which is written to the document only on release.
     */
    public RectF selectedAnnotationRect;
    /**
     * Pixel size of the page fitted into the viewport, from fitSize. Together with pageScale it
     * maps page points to pixels and marks the part of backBuffer that holds the page.
     */
    public Point pageSize;
    public int selectedAnnotationId;
    /**
     * Pixels per page point at the fitted size, taken as the smaller of the width ratio and the
     * height ratio.
     */
    public float pageScale;
    public int pageIndex;
    public int selectedAnnotationSubtype;
    /**
     * True from resetPage until the next loadPage. While it is set, drawOverlay skips the back
     * buffer, onFormActionResult does not refresh, and setFormInteractionEnabled does not load
     * fields.
     */
    public boolean renderPending;
    public boolean darkMode;
    /**
     * Copied from the layout's landscape flag by restoreSelection. Stamp color changes need it to
     * be true.
     */
    public boolean selectionValid;
    public OpaqueImageView pageImageView;
    /**
     * Hit rectangles of the selection's buttons in view-local pixels, indexed as handleFieldTap
     * reads them: 0 text size, 1 edit, 2 comment details, 3 delete. They are cleared whenever the
     * selection changes or the menu or stamp sheet hides them.
     */
    public RectF[] annotationHandles;
    /**
     * Parallel arrays of resize-handle rectangles in view-local pixels and their handle ids, which
     * the MOVE branch of handleSelectionTouch applies. A press takes the first rectangle that
     * contains it.
     */
    public RectF[] fieldRects;
    /**
     * One spare bitmap the size of backBuffer. offerSpareBitmap hands it back and obtainBackBitmap
     * takes it, so region and reuse renders need not allocate each time.
     */
    public Bitmap cachedBitmap;
    public int[] fieldIds;
    /**
     * The current full-page, preview or region render. Only one is kept, and starting another
     * cancels it first.
     */
    public BaseTask pageRenderTask;
    /**
     * Press point in page points. With dragStartRect it anchors every move, so each delta is
     * measured from the press and is not accumulated.
     */
    public PointF dragStartPoint;
    /**
     * While true, redraw requests only set renderAgain or zoomRenderAgain.
     * setRenderingSuspended(false) then schedules one catch-up redraw.
     */
    public boolean renderingSuspended;
    public RectF dragStartRect;
    /** 是否需要在当前渲染结束后再发起一次 */
    public boolean renderAgain;
    /**
     * Becomes true once the pointer has moved more than 3 page points on either axis, and stays
     * true for the rest of the drag, so a plain tap on a selection does not move it.
     */
    public boolean dragMoved;
    public boolean zoomRenderAgain;
    /**
     * Snapshot taken when a drag starts. It is recycled when the drag ends or the next one starts.
     */
    public Bitmap dragBitmap;
    /**
     * Keeps scheduleRedraw from posting a second DeferredViewUpdate while one is waiting.
     * Suspending rendering clears it.
     */
    public boolean redrawScheduled;
    public boolean annotationMenuSuppressed;
    /**
     * Handler for ink, shape, eraser and magnifier gestures. attachAnnotationController creates it
     * on first use, and it is then kept.
     */
    public InkTouchHandler annotationController;
    /**
     * Callback from the latest attachAnnotationController call. dispatchPendingCallback runs it on
     * the main thread.
     */
    public Runnable pendingCallback;
    /**
     * Incremented by each loadPage and setPageMode. It is passed to render tasks and the ink
     * handler, and buildRenderRequest stamps it on ink requests.
     */
    public long renderSerial;
    /**
     * Target for the reduced-size render started by loadPage. It is reused while its size still
     * matches.
     */
    public Bitmap largeBitmap;
    public RectF pendingPickRect2;
    /** 主线程 Handler */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Matrix pageMatrix = new Matrix();
    /**
     * Size of the bitmap in pageImageView, -1 until one is set. viewWidth/viewHeight and
     * imageWidth/imageHeight record what fitImageMatrix last used, so onLayout can tell when the
     * matrix is stale.
     */
    public int pageBitmapWidth = -1;
    public int pageBitmapHeight = -1;
    public int viewWidth = -1;
    public int viewHeight = -1;
    public int imageWidth = -1;
    public int imageHeight = -1;
    public int searchBoxIndex = -1;
    /**
     * Runnables passed to requestRedraw and reloadRegion. runPendingCallbacks runs and empties
     * them, and resetPage calls it before wiping state.
     */
    public final ArrayList deferredCallbacks = new ArrayList<>();
    /** 当前重绘区域ID */
    public int atomicRegionCount = -1;
    /** 当前待渲染的脏区域（页面坐标） */
    public final RectF atomicRegion = new RectF();
    /** 脏区域渲染期间新产生的累积脏区域（渲染完成后继续处理） */
    public final RectF atomicRegionQueued = new RectF();
    public final RectF dirtyRegion = new RectF();
    public final DomainMatcher markupToolMatcher = new DomainMatcher(21);
    public final DomainMatcher textSelectionMatcher = new DomainMatcher(21);
    public final DomainMatcher formMatcher = new DomainMatcher(24);
    /** 当前选择模式（0=无 1=选择覆盖 2=文本选择 3=图片） */
    public int selectionKind = 0;
    /**
     * Domain of the selected annotation. DomainMatcher.matches compares it with a tool's domain to
     * decide whether the selection survives that tool's touch.
     */
    public AnnotationDomain selectionMode = AnnotationDomain.NONE;
    /**
     * 0 means no drag, 1 moves the whole selection, 2 to 5 are the corners (top-left, top-right,
     * bottom-left, bottom-right), and 6 to 9 are the left, top, right and bottom edges, as
     * handleSelectionTouch applies them.
     */
    public int dragHandle = 0;
    /**
     * Live markup, shape and path gestures in page points. drawSelectionShapes draws whatever it
     * holds.
     */
    public final GestureState gestureState = new GestureState();
    /**
     * Records which page and serial the back buffer shows and which were last requested; page -1
     * with Long.MIN_VALUE means none. drawOverlay draws the buffer only while shownPage is the
     * current page.
     */
    public final RenderKey pageRenderKey;
    public final DrawTools drawTools;
    public int pendingPickTarget;
    /**
     * Form state shared with the FormFieldController. index is the page whose fields are loaded
     * (-1 for none), source is the field list, and offset is a generation bumped whenever the
     * fields become stale.
     */
    public final FetchTask formPageState;
    public final TabIndicatorHelper formTouchSlopHolder;
    public final Rect gestureExclusionA;
    public final Rect gestureExclusionB;
    /**
     * Outline color for shapes previewed by drawSelectionShapes, also sent with shape and ink
     * strokes in handleShapeTouch.
     */
    public int strokeAlphaColor;
    public int areaColor;
    /**
     * Color of the rectangle markups created in handleAnnotationTouch. At each press it is also
     * copied into lastAnnotColor for the preview fill.
     */
    public int strokeColor;
    public int textMarkupColor;
    public int shapeColor;
    public int redactColor;
    public int editTextColor;
    public int lastAnnotColor;
    /**
     * Fill color of the path-markup preview quads, set from the tool color at each press in
     * handleMarkupTouch. markupAlpha is the matching preview alpha.
     */
    public int areaColor2;
    public int markupAlpha;
    /**
     * Width in page points. drawSelectionShapes multiplies it by its scale, and
     * setAnnotationStrokeWidth keeps it at 0.5 or more.
     */
    public float annotationStrokeWidth;
    public final Context context;
    /**
     * Engine used for rendering and for every document edit. Each use casts it to
     * AnnotationEditor.
     */
    public final AnnotationSession pdfEngine;
    /**
     * Pixel size the page is fitted into. It sizes backBuffer at construction and the reduced
     * render bitmap in loadPage.
     */
    public Point viewportSize;
    /**
     * Store of saved signatures. showSignatureChooser lists its files, and buildSignatureColorRow
     * reads the stored color through its context.
     */
    public final SignatureStore annotationSession;
    /**
     * Full-page render at the fitted size, drawn by drawOverlay. It is allocated at the viewport
     * size, and pageSize is never larger than the viewport, so the page fits inside it.
     */
    public Bitmap backBuffer;
    /**
     * Pair of patch buffers given to the constructor or to setViewportBuffers. updateZoomView
     * swaps them when no patch render is running and renders into frontBitmap.
     */
    public Bitmap frontBitmap;
    public Bitmap backBitmap;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Starts with no page shown or requested, default tool colors and a back buffer the size of
     * the viewport. The engine's dark mode is applied at once, so the background matches before
     * the first render.
     */
    public PdfPageView(DocumentActivity activity, AnnotationSession engine, Point size, Bitmap frontBitmap,
            Bitmap backBitmap) {
        super(activity);
        RenderKey renderKey = new RenderKey();
        renderKey.shownPage = -1;
        renderKey.shownSerial = Long.MIN_VALUE;
        renderKey.requestedPage = -1;
        renderKey.requestedSerial = Long.MIN_VALUE;
        pageRenderKey = renderKey;
        drawTools = new DrawTools(14);
        pendingPickTarget = -1;
        FetchTask pageState = new FetchTask();
        pageState.index = -1;
        pageState.source = Collections.EMPTY_LIST;
        formPageState = pageState;
        formTouchSlopHolder = new TabIndicatorHelper((byte) 0, 11);
        gestureExclusionA = new Rect();
        gestureExclusionB = new Rect();
        strokeAlphaColor = Color.RED;
        areaColor = Color.YELLOW;
        strokeColor = Color.YELLOW;
        textMarkupColor = Color.YELLOW;
        shapeColor = Color.RED;
        redactColor = Color.RED;
        editTextColor = Color.BLACK;
        lastAnnotColor = Color.YELLOW;
        areaColor2 = Color.YELLOW;
        // 102 out of 255 is a 40 percent preview alpha.
        markupAlpha = 102;
        this.annotationStrokeWidth = 4.0F;
        context = activity;
        this.pdfEngine = engine;
        viewportSize = size;
        annotationSession = new SignatureStore(activity);
        setDarkMode(((AnnotationEditor) engine).darkMode);
        // ARGB_8888 at the viewport size. pageSize is fitted inside the viewport, so the page
        // occupies the top-left pageSize rectangle of this bitmap.
        backBuffer = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        this.frontBitmap = frontBitmap;
        this.backBitmap = backBitmap;
    }

    /**
     * Fills one text quad given in page points. scale maps points to canvas units, and a new Path
     * is built for each quad.
     */
    public static void drawQuad(Canvas canvas, Paint paint, AnnotQuad quad, float scale) {
        Path path = new Path();
        path.moveTo(quad.x0 * scale, quad.y0 * scale);
        path.lineTo(quad.x2 * scale, quad.y2 * scale);
        path.lineTo(quad.x3 * scale, quad.y3 * scale);
        path.lineTo(quad.x1 * scale, quad.y1 * scale);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 计算页面尺寸适配视口的最大尺寸
     */
    public static Point fitSize(PointF size, Point clientArea) {
        // Example: a 612 by 792 point page in a 1080 by 1920 viewport gives ratios of about 1.765
        // and 2.424; the smaller wins, so the result is about 1080 by 1397, with fractions
        // truncated.
        float scale = Math.min(clientArea.x / size.x, clientArea.y / size.y);
        return new Point((int) (size.x * scale), (int) (size.y * scale));
    }

    /**
     * Alpha is dropped. Color.RED gives {1, 0, 0}, with each component in the engine's 0-to-1
     * range.
     */
    public static float[] colorToFloats(int color) {
        return new float[]{Color.red(color) / 255.0F, Color.green(color) / 255.0F, Color.blue(color) / 255.0F};
    }

    /**
     * Handles the result of the stamp color lookup started in handleFieldTap. It acts only while
     * the session, page, annotation, domain and selection validity all still match; otherwise it
     * returns silently because a newer request or selection has replaced this one. A successful,
     * non-null result is the current color, which seeds a StylePanel sheet opened through the
     * host's BlockActions. A failure or a null value shows the failure toast.
     */
    public static void showStampColorSheet(PdfPageView view, long sessionId, int page, int annotId,
            AnnotationDomain domain, Result result) {
        if (sessionId == view.stampRevision && view.pageIndex == page && view.selectedAnnotationId == annotId
                && view.selectionMode == domain && view.selectionValid) {
            if (result != null && result.isSuccess()) {
                Object value = result.value;
                if (value != null) {
                    int color = (Integer) value;
                    CommentTextCallback request = new CommentTextCallback(page, annotId, domain, color, sessionId);
                    StampSheetHost host = view.stampColorSheetHost;
                    StampSheetCallback callback = new StampSheetCallback(view, 26);
                    BlockActions actions = ((ChromeLayoutManager) host).host.blockActions;
                    View container = (ViewGroup) actions.container;
                    // Any open sheet is dismissed before the new request and callback are stored,
                    // so only this session's sheet is tracked.
                    actions.dismiss();
                    actions.pendingComment = request;
                    actions.pendingCallback = callback;
                    // COMMENT takes the comment title and everything else takes the signature
                    // title; handleFieldTap lets only COMMENT and SIGN reach this point.
                    int titleRes = domain == AnnotationDomain.COMMENT
                            ? com.synedor.documentreader.wordoffice.R.string.chrome_visual_stamp_comment_color_title
                            : com.synedor.documentreader.wordoffice.R.string.chrome_visual_stamp_signature_color_title;
                    Context sheetContext = container.getContext();
                    String title = container.getContext().getString(titleRes);
                    String subtitle = container.getContext()
                            .getString(com.synedor.documentreader.wordoffice.R.string.chrome_visual_stamp_color_subtitle);
                    SheetResultHandler handler = new SheetResultHandler(13, actions, request, callback, false);
                    // Generic color titles are used when a lookup gives null.
                    String resolvedTitle = title == null
                            ? sheetContext.getString(com.synedor.documentreader.wordoffice.R.string.chrome_property_color_title)
                            : title;
                    String resolvedSubtitle = subtitle == null
                            ? sheetContext.getString(com.synedor.documentreader.wordoffice.R.string.chrome_property_color_subtitle)
                            : subtitle;
                    StylePanel sheet = new StylePanel(sheetContext, 0, color, 4.0F, 100, handler, resolvedTitle,
                            resolvedSubtitle, null);
                    actions.sheet = sheet;
                    actions.sheetHandle = ((SheetFactory) actions.presenter).show(sheet,
                            new q9_2(actions, sheet, callback, request));
                    // Marks the sheet as visible, which also drops the selection's buttons.
                    view.setStampColorSheetVisible(true);
                    return;
                }
            }
            // Reached for a failed result, or a null value, while the session is still current.
            view.showColorChangeFailed();
        }
    }

    /**
     * Completion of a form task submitted by requestFormRefresh, where a null result means
     * failure. A success while no reset is pending and key.width equals the current page triggers
     * a full refreshFormFields; otherwise the overlay is redrawn only when finishRequest reports a
     * change.
     */
    public static void onFormActionResult(PdfPageView view, TaskKey key, FormField result) {
        boolean hasResult;
        if (result != null) {
            hasResult = true;
        } else {
            hasResult = false;
        }
        boolean changed = view.formController.finishRequest(key, hasResult, hasResult, result);
        if (hasResult && !view.renderPending && key.width == view.pageIndex) {
            view.refreshFormFields();
            return;
        }
        if (changed) {
            view.invalidateOverlay();
        }
    }

    /**
     * Shows a finished page bitmap. Its size may differ from the view, as with the reduced render,
     * so fitImageMatrix stretches it over the current view size. Once the image view is gone, the
     * call is ignored.
     */
    public static void onPageBitmapReady(PdfPageView view, Bitmap bitmap, int width, int height) {
        ImageView imageView = view.pageImageView;
        if (imageView == null) {
            return;
        }
        view.pageBitmapWidth = width;
        view.pageBitmapHeight = height;
        imageView.setImageBitmap(bitmap);
        view.fitImageMatrix(view.getWidth(), view.getHeight());
        view.pageImageView.invalidate();
    }

    /**
     * Takes back a bitmap that is no longer shown, so that obtainBackBitmap can reuse it. At most
     * one spare is kept and the previous one is recycled; with no back buffer, the offered bitmap
     * is recycled at once. A null or already recycled bitmap is ignored.
     */
    public static void offerSpareBitmap(PdfPageView view, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (view.backBuffer == null) {
                bitmap.recycle();
                return;
            }
            Bitmap previous = view.cachedBitmap;
            if (previous != null && previous != bitmap && !previous.isRecycled()) {
                view.cachedBitmap.recycle();
            }
            view.cachedBitmap = bitmap;
        }
    }

    public static void hideStampColorSheet(PdfPageView view) {
        view.setStampColorSheetVisible(false);
    }

    /**
     * Adds at most one progress bar. It is created invisible (visibility 4) and a
     * DeferredViewUpdate is posted 200 ms later.
     */
    public static void showLoadingIndicator(PdfPageView view) {
        if (view.loadingProgress != null) {
            return;
        }
        (view.loadingProgress = new ProgressBar(view.context)).setIndeterminate(true);
        view.addView(view.loadingProgress);
        view.loadingProgress.setVisibility(View.INVISIBLE);
        view.mainHandler.postDelayed(new DeferredViewUpdate(view, 1), 200L);
    }

    /**
     * Clamps into 0..max. For example, clampInt(-3, 100) is 0 and clampInt(150, 100) is 100; a
     * negative max always gives 0.
     */
    public static int clampInt(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    public static void setContentLatencyProbe(ViewerListener probe) {}

    /**
     * Only a change does any work. Showing the sheet drops annotationHandles, so the selection's
     * buttons cannot be tapped behind it until they are set again.
     */
    private void setStampColorSheetVisible(boolean visible) {
        if (stampColorSheetVisible == visible) {
            return;
        }
        stampColorSheetVisible = visible;
        if (visible) {
            annotationHandles = null;
        }
        invalidateView();
    }

    /**
     * Rectangle drag for either a redaction or a rectangle markup. With redact true the drag is
     * kept in shapeStart/shapeEnd with shapeTool 12, which drawSelectionShapes outlines as a
     * rectangle; otherwise it is kept in markupStart/markupEnd and previewed as a translucent
     * fill. A press off the page stores null, and a move off the page keeps the last end point.
     * The release commits through the editor, and only when something was added are the page
     * redrawn and the save state refreshed.
     */
    public final void handleAnnotationTouch(MotionEvent event, boolean redact) {
        PointF point = screenToPage(event.getX(), event.getY());
        int actionMasked = event.getActionMasked();
        GestureState state = this.gestureState;
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            boolean committed = false;
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    if (point != null) {
                        if (redact) {
                            state.shapeEnd = point;
                        } else {
                            state.markupEnd = point;
                        }
                    }
                    invalidateView();
                    return;
                }
                if (actionMasked == MotionEvent.ACTION_CANCEL) {
                    if (redact) {
                        state.shapeStart = null;
                        state.shapeEnd = null;
                        state.shapeTool = 0;
                    } else {
                        state.markupStart = null;
                        state.markupEnd = null;
                    }
                    invalidateView();
                    return;
                }
            } else {
                AnnotationSession engine = this.pdfEngine;
                if (redact) {
                    RectF rect;
                    // A redaction needs at least 2 page points of both width and height. Smaller
                    // drags, or a release off the page, add nothing but still clear the gesture.
                    if ((PointF) state.shapeStart != null && point != null && (rect = new RectF(
                            Math.min(((PointF) state.shapeStart).x, point.x),
                            Math.min(((PointF) state.shapeStart).y, point.y),
                            Math.max(((PointF) state.shapeStart).x, point.x),
                            Math.max(((PointF) state.shapeStart).y, point.y))).width() >= 2.0F
                            && rect.height() >= 2.0F) {
                        int page = pageIndex;
                        AnnotationEditor editor = (AnnotationEditor) engine;
                        // addRedactRect creates the redaction for this page, and the boolean from
                        // addText, given that result and the rectangle, decides whether the page
                        // is redrawn.
                        committed = editor.addText(page,
                                editor.pdfCore.addRedactRect(rect, page), rect, null);
                    } else {
                        committed = false;
                    }
                    state.shapeStart = null;
                    state.shapeEnd = null;
                    state.shapeTool = 0;
                } else {
                    PointF start = (PointF) state.markupStart;
                    if (start != null && point != null) {
                        int page = pageIndex;
                        float[] color = colorToFloats(strokeColor);
                        AnnotationEditor editor = (AnnotationEditor) engine;
                        RectF rect = new RectF(Math.min(start.x, point.x), Math.min(start.y, point.y),
                                Math.max(start.x, point.x), Math.max(start.y, point.y));
                        // Built from the normalised rectangle and strokeColor converted to 0-to-1
                        // components. A non-null return counts as committed.
                        if (editor.addAnnotation(new AnnotationSpec(page, AnnotationDomain.MARKUP, 5, 4, null,
                                rect, null, null, null, color, 0.0F, 0.35F, null, null)) != null) {
                            committed = true;
                        }
                    }
                    state.markupStart = null;
                    state.markupEnd = null;
                }
                invalidateView();
                if (committed) {
                    requestRedraw(null);
                    refreshSaveState();
                }
            }
            return;
        }
        // A new press drops any selection first, so the preview is not mixed with selection
        // handles.
        clearSelection();
        if (redact) {
            state.shapeStart = point;
            state.shapeEnd = point;
            state.shapeTool = 12;
        } else {
            state.markupStart = point;
            state.markupEnd = point;
            // Keeps the preview fill in the color that was current at press time.
            lastAnnotColor = strokeColor;
        }
        invalidateView();
    }

    /**
     * Draws the overlay in page-point units: first the back buffer, then the live gesture
     * previews, then the ink handler's eraser highlights, measured quads and selected shapes. The
     * paints are reset on every call because drawTools shares them.
     */
    public final void drawOverlay(Canvas canvas) {
        DrawTools tools = this.drawTools;
        Paint bitmapPaint = (Paint) tools.bitmapPaint;
        bitmapPaint.reset();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        Paint.Style style = Paint.Style.FILL;
        bitmapPaint.setStyle(style);
        bitmapPaint.setAlpha(255);
        Paint overlayPaint = (Paint) tools.overlayPaint;
        overlayPaint.reset();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStyle(style);
        overlayPaint.setAlpha(255);
        // The buffer is drawn only after a render for the current page has landed, meaning
        // shownPage matches and shownSerial was set, so this method never paints another page's
        // pixels.
        if (!renderPending) {
            Point size = pageSize;
            if (size != null) {
                int page = pageIndex;
                RenderKey renderKey = this.pageRenderKey;
                if (renderKey.shownPage == page && renderKey.shownSerial != Long.MIN_VALUE) {
                    Bitmap buffer = this.backBuffer;
                    int width = size.x;
                    int height = size.y;
                    float scale = pageScale;
                    RectF dstRect = (RectF) tools.dstRect;
                    Rect srcRect = (Rect) tools.srcRect;
                    if (canvas != null && buffer != null && !buffer.isRecycled() && !(scale <= 0.0F)
                            && !Float.isNaN(scale) && !Float.isInfinite(scale)) {
                        // Only the top-left pageSize area of the buffer holds the page. Dividing
                        // that pixel size by pageScale gives its size in points; for example, 1080
                        // by 1397 pixels at 1.765 become about 612 by 792.
                        int clampedWidth = Math.min(Math.max(0, width), buffer.getWidth());
                        int clampedHeight = Math.min(Math.max(0, height), buffer.getHeight());
                        if (clampedWidth != 0 && clampedHeight != 0) {
                            srcRect.set(0, 0, clampedWidth, clampedHeight);
                            dstRect.set(0.0F, 0.0F, clampedWidth / scale, clampedHeight / scale);
                            canvas.drawBitmap(buffer, srcRect, dstRect, (Paint) tools.bitmapPaint);
                        }
                    }
                }
            }
        }
        // Scale 1, because the gesture state is already in page points, the same units the buffer
        // was just drawn in.
        drawSelectionShapes(canvas, overlayPaint, 1.0F);
        InkTouchHandler handler = this.annotationController;
        if (handler != null) {
            // Eraser highlights are drawn only while prepareAnnotationLayer has an erase request
            // active.
            PageSize request = handler.pendingStroke;
            if (request != null) {
                float strokeScale = request.size * 2.0F / request.scale;
                ShapeDrawer renderer = handler.gestureDetector;
                EraserController cache = handler.drawController;
                renderer.drawHighlights(canvas, cache.currentResult,
                        Collections.unmodifiableSet(new LinkedHashSet<>(cache.erasedIds)), strokeScale);
            }
            handler.pathBuilder.draw(canvas, handler.eraseController.measuredQuads, handler.eraseController.highlightColor);
            handler.lineBuffer.drawShapes(canvas, handler.selectController.getAnnotations());
        }
    }

    /**
     * Draws the in-progress gestures held in gestureState, with scale mapping page points to
     * canvas units. The markup rectangle is filled with lastAnnotColor at alpha 102. The shape is
     * stroked as an oval for tool 5, a line for tool 3 and a rectangle otherwise, which includes
     * the redaction's 12. Path-markup preview quads are filled with areaColor2 at markupAlpha.
     */
    public final void drawSelectionShapes(Canvas canvas, Paint paint, float scale) {
        GestureState state = this.gestureState;
        if ((PointF) state.markupStart != null && (PointF) state.markupEnd != null) {
            paint.setStyle(Paint.Style.FILL);
            int color = lastAnnotColor;
            paint.setColor(Color.argb(102, Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawRect(Math.min(((PointF) state.markupStart).x, ((PointF) state.markupEnd).x) * scale,
                    Math.min(((PointF) state.markupStart).y, ((PointF) state.markupEnd).y) * scale,
                    Math.max(((PointF) state.markupStart).x, ((PointF) state.markupEnd).x) * scale,
                    Math.max(((PointF) state.markupStart).y, ((PointF) state.markupEnd).y) * scale, paint);
        }
        PointF shapeStart = (PointF) state.shapeStart;
        if (shapeStart != null) {
            PointF shapeEnd = (PointF) state.shapeEnd;
            if (shapeEnd != null) {
                float left = Math.min(shapeStart.x, shapeEnd.x) * scale;
                float top = Math.min(((PointF) state.shapeStart).y, ((PointF) state.shapeEnd).y) * scale;
                float right = Math.max(((PointF) state.shapeStart).x, ((PointF) state.shapeEnd).x) * scale;
                float bottom = Math.max(((PointF) state.shapeStart).y, ((PointF) state.shapeEnd).y) * scale;
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // The stroke width scales with the canvas, so it stays annotationStrokeWidth page
                // points wide.
                paint.setStrokeWidth(annotationStrokeWidth * scale);
                paint.setColor(strokeAlphaColor);
                int tool = state.shapeTool;
                if (tool == 5) {
                    canvas.drawOval(left, top, right, bottom, paint);
                } else if (tool == 3) {
                    PointF lineStart = (PointF) state.shapeStart;
                    float startX = lineStart.x * scale;
                    float startY = lineStart.y * scale;
                    PointF lineEnd = (PointF) state.shapeEnd;
                    canvas.drawLine(startX, startY, lineEnd.x * scale, lineEnd.y * scale, paint);
                } else {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            }
        }
        AnnotQuad[] quads = (AnnotQuad[]) state.previewQuads;
        if (quads != null && quads.length > 0) {
            paint.setStyle(Paint.Style.FILL);
            int color = areaColor2;
            paint.setColor(Color.argb(this.markupAlpha, Color.red(color), Color.green(color), Color.blue(color)));
            AnnotQuad[] previewQuads = (AnnotQuad[]) state.previewQuads;
            for (AnnotQuad quad : previewQuads) {
                drawQuad(canvas, paint, quad, scale);
            }
        }
    }

    /**
     * Ends any drag: no handle, no anchor, no movement, and the snapshot is recycled. The
     * selection itself is kept.
     */
    public final void normalizeViewerState() {
        dragHandle = 0;
        dragStartPoint = null;
        dragStartRect = null;
        dragMoved = false;
        Bitmap bitmap = this.dragBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.dragBitmap = null;
        }
    }

    /**
     * The callback is replaced on every call, but the handler is built only once and only when a
     * loader is given. Without a loader on the first call, the shape and eraser handlers that
     * follow return early.
     */
    public final void attachAnnotationController(EditorController loader, Runnable callback) {
        this.pendingCallback = callback;
        if (annotationController == null && loader != null) {
            annotationController = new InkTouchHandler(this, ((AnnotationEditor) pdfEngine).inkStore, loader, this);
        }
    }

    /**
     * Deletes the annotation under a page point when its layout's rotation (the subtype, as
     * restoreSelection reads it) is 12. Returns true only when the editor reports the deletion; a
     * null point does nothing.
     */
    public final boolean hitTestAnnotation(PointF pagePoint) {
        if (pagePoint != null) {
            int page = pageIndex;
            AnnotationEditor editor = (AnnotationEditor) this.pdfEngine;
            PageLayout layout = editor.hitTest(page, pagePoint);
            if (layout != null && layout.rotation == 12 && editor.deleteAnnotation(pageIndex, layout.pageIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After a markup, area or redaction this page made itself (not on the editor's queue, whose
     * finish refreshes the chrome), the viewer's chrome takes the new save state, so leaving the
     * mode offers to save.
     */
    public final void refreshSaveState() {
        if (context instanceof DocumentHost) {
            ((DocumentActivity) (DocumentHost) context).refreshChrome();
        }
    }

    /**
     * Leaves the current tool, but only when the host activity has a document open.
     */
    public final void switchToViewMode() {
        Context ctx = context;
        if (ctx instanceof DocumentHost) {
            DocumentActivity activity = (DocumentActivity) (DocumentHost) ctx;
            if (activity.document != null) {
                activity.setToolMode(AnnotationTool.View);
            }
        }
    }

    /**
     * Bundles the page, renderSerial, the current scale and the screen density for the ink
     * handler. The serial ties the request to the render generation it was made in.
     */
    public final PageSize buildRenderRequest(AnnotationDomain domain) {
        return new PageSize(pageIndex, renderSerial, currentPageScale(),
                getResources().getDisplayMetrics().density, domain);
    }

    /**
     * Returns page points for each historical sample of the event plus the current one, oldest
     * first, and drops any sample that falls off the page.
     */
    public final ArrayList collectTouchPoints(MotionEvent event) {
        ArrayList list = new ArrayList<>(event.getHistorySize() + 1);
        for (int index = 0; index < event.getHistorySize(); index++) {
            PointF point = screenToPage(event.getHistoricalX(index), event.getHistoricalY(index));
            if (point != null) {
                list.add(point);
            }
        }
        PointF point = screenToPage(event.getX(), event.getY());
        if (point != null) {
            list.add(point);
        }
        return list;
    }

    /**
     * Selects, moves and resizes annotations. On a press, a tap on one of the selection's buttons
     * wins. Next, a press on a resize handle or inside the selected rectangle starts a drag; this
     * is allowed in text selection mode or for a plain annotation with kind and subtype 0.
     * Otherwise the annotation under the point is hit-tested and selected if its domain fits.
     * Moves change only selectedAnnotationRect, and the release writes it with moveAnnotation. In
     * edit mode, a selection is not cleared for a mismatched domain. Returns true when the touch
     * was used.
     */
    public final boolean handleSelectionTouch(MotionEvent event, AnnotationDomain domain, boolean editMode) {
        AnnotationDomain requested = domain;
        // View-local pixels, for the buttons and handles the overlay drew; point is in page
        // points, for annotation geometry.
        float localX = event.getX() - getLeft();
        float localY = event.getY() - getTop();
        PointF point = screenToPage(event.getX(), event.getY());
        if (!editMode) {
            clearIncompatibleSelection(domain);
        }
        int actionMasked = event.getActionMasked();
        AnnotationSession engine = this.pdfEngine;
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked != MotionEvent.ACTION_MOVE) {
                    if (actionMasked == MotionEvent.ACTION_CANCEL) {
                        normalizeViewerState();
                        invalidateView();
                        return true;
                    }
                } else {
                    if (this.dragHandle != 0 && dragStartPoint != null && this.dragStartRect != null && point != null) {
                        PointF start;
                        PointF delta = new PointF(point.x - (start = dragStartPoint).x, point.y - start.y);
                        // Jitter under 3 page points on both axes does not start a move; once past
                        // it, the flag stays set.
                        if (Math.abs(delta.x) > 3.0F || Math.abs(delta.y) > 3.0F) {
                            dragMoved = true;
                        }
                        if (dragMoved) {
                            RectF startRect = this.dragStartRect;
                            int handle = this.dragHandle;
                            // Each new rectangle comes from dragStartRect plus the total delta, so
                            // rounding does not build up over many moves.
                            RectF rect = new RectF(startRect);
                            if (handle == 1) {
                                rect.offset(delta.x, delta.y);
                            } else {
                                if (handle == 2 || handle == 4 || handle == 6) {
                                    rect.left += delta.x;
                                }
                                if (handle == 3 || handle == 5 || handle == 8) {
                                    rect.right += delta.x;
                                }
                                if (handle == 2 || handle == 3 || handle == 7) {
                                    rect.top += delta.y;
                                }
                                if (handle == 4 || handle == 5 || handle == 9) {
                                    rect.bottom += delta.y;
                                }
                            }
                            int isTextBox;
                            // A text box is a kind-2 selection with a real id, and its minimum
                            // size depends on its font size and padding.
                            if (this.selectionKind == 2 && this.selectedAnnotationId != 0) {
                                isTextBox = 1;
                            } else {
                                isTextBox = 0;
                            }
                            float fontSize;
                            String text;
                            float minHeight;
                            float minWidth;
                            if (isTextBox != 0) {
                                int page = pageIndex;
                                int annotId = this.selectedAnnotationId;
                                AnnotationEditor editor = (AnnotationEditor) engine;
                                fontSize = editor.getFontSize(page, annotId);
                                PdfAnnot annot = editor.findAnnotInfo(pageIndex, this.selectedAnnotationId);
                                text = annot == null ? "" : annot.contents;
                                float scaledSize;
                                if (handle != 2 && handle != 3 && handle != 4 && handle != 5) {
                                    scaledSize = fontSize;
                                } else {
                                    // Corner drags of a text box scale the font by the smaller
                                    // size ratio, kept within 8 to 96 points. Example: a 12-point
                                    // box stretched 1.5 times wide and 2 times tall uses 1.5,
                                    // giving 18 points.
                                    scaledSize = Math.max(8.0F,
                                            Math.min(96.0F,
                                            (startRect.width() > 0.0F && startRect.height() > 0.0F
                                            ? Math.min(Math.abs(rect.width() / startRect.width()),
                                            Math.abs(rect.height() / startRect.height())) : 1.0F) * fontSize));
                                }
                                float padding = scaledSize * 1.05F;
                                // Example at 12 points: the padding of 12.6 is raised to 16, so
                                // minWidth is max(36, 28.8 + 32) = 60.8 and minHeight is max(28,
                                // 15 + 32) = 47. Other selections use a 12 by 12 minimum.
                                minWidth = Math.max(12.0F, Math.max(36.0F, scaledSize * 2.4F + Math.max(16.0F, padding) * 2.0F));
                                minHeight = Math.max(12.0F, Math.max(28.0F, scaledSize * 1.25F + Math.max(16.0F, padding) * 2.0F));
                            } else {
                                minHeight = 12.0F;
                                fontSize = -1.0F;
                                minWidth = 12.0F;
                                text = null;
                            }
                            PointF pageBounds = pageSizeInPoints();
                            int kind = this.selectionKind;
                            // Moves, edge drags and kinds outside 1 to 3 grow the rectangle to its
                            // minimum on the side being dragged and keep the opposite side fixed.
                            // For a move (handle 1), the right and bottom sides grow.
                            if (kind != 2 && kind != 3 && kind != 1 || handle != 2 && handle != 3 && handle != 4 && handle != 5) {
                                if (rect.width() < minWidth) {
                                    if (handle != 2 && handle != 4 && handle != 6) {
                                        rect.right = rect.left + minWidth;
                                    } else {
                                        rect.left = rect.right - minWidth;
                                    }
                                }
                                if (rect.height() < minHeight) {
                                    if (handle != 2 && handle != 3 && handle != 7) {
                                        rect.bottom = rect.top + minHeight;
                                    } else {
                                        rect.top = rect.bottom - minHeight;
                                    }
                                }
                            } else {
                                // The ratio comes from the rectangle at press time, with each side
                                // floored at 1 so the division cannot be by zero. The corner
                                // opposite the dragged one is the fixed anchor.
                                float startWidth = Math.max(1.0F, startRect.width());
                                float startHeight = Math.max(1.0F, startRect.height());
                                float aspect = startWidth / startHeight;
                                // 角点拖拽时保持原始宽高比
                                if (!(aspect <= 0.0F) && !Float.isNaN(aspect) && !Float.isInfinite(aspect)) {
                                    float anchorX;
                                    float anchorY;
                                    float dragX;
                                    float dragY;
                                    if (handle == 2) {
                                        anchorX = startRect.right;
                                        anchorY = startRect.bottom;
                                        dragX = rect.left;
                                        dragY = rect.top;
                                    } else if (handle == 3) {
                                        anchorX = startRect.left;
                                        anchorY = startRect.bottom;
                                        dragX = rect.right;
                                        dragY = rect.top;
                                    } else if (handle == 4) {
                                        anchorX = startRect.right;
                                        anchorY = startRect.top;
                                        dragX = rect.left;
                                        dragY = rect.bottom;
                                    } else {
                                        anchorX = startRect.left;
                                        anchorY = startRect.top;
                                        dragX = rect.right;
                                        dragY = rect.bottom;
                                    }
                                    float scaleX = Math.max(0.01F, Math.abs(dragX - anchorX) / startWidth);
                                    float scaleY = Math.max(0.01F, Math.abs(dragY - anchorY) / startHeight);
                                    // Whichever axis moved further from scale 1 drives both.
                                    // Example: a 100 by 50 box dragged to 150 by 55 gives 1.5 and
                                    // 1.1, so it becomes 150 by 75.
                                    if (!(Math.abs(scaleX - 1.0F) >= Math.abs(scaleY - 1.0F))) {
                                        scaleX = scaleY;
                                    }
                                    float newWidth = startWidth * scaleX;
                                    float newHeight = scaleX * startHeight;
                                    // When too small, the box is scaled up to the larger minimum
                                    // ratio. Example: with a 12 by 12 minimum and a 100 by 10
                                    // start, the scale becomes max(0.12, 1.2) = 1.2, giving 120 by
                                    // 12.
                                    if (newWidth < minWidth || newHeight < minHeight) {
                                        float minScale = Math.max(minWidth / startWidth, minHeight / startHeight);
                                        newWidth = startWidth * minScale;
                                        newHeight = minScale * startHeight;
                                    }
                                    float pageWidth = pageBounds.x;
                                    // When too large for the page, both sides shrink by the
                                    // tighter page ratio, so the aspect ratio is kept.
                                    if (newWidth > pageWidth || newHeight > pageBounds.y) {
                                        float fit = Math.min(pageWidth / newWidth, pageBounds.y / newHeight);
                                        newWidth *= fit;
                                        newHeight *= fit;
                                    }
                                    if (handle == 2) {
                                        rect = new RectF(anchorX - newWidth, anchorY - newHeight, anchorX, anchorY);
                                    } else if (handle == 3) {
                                        rect = new RectF(anchorX, anchorY - newHeight, newWidth + anchorX, anchorY);
                                    } else if (handle == 4) {
                                        rect = new RectF(anchorX - newWidth, anchorY, anchorX, newHeight + anchorY);
                                    } else {
                                        rect = new RectF(anchorX, anchorY, newWidth + anchorX, newHeight + anchorY);
                                    }
                                }
                            }
                            // Left or right edge drags of a text box reflow the text. Width stays
                            // at least the minimum, TextBoxGeometry.countLines counts lines at the
                            // width inside the padding (at least two font sizes), and the height
                            // grows to fit those lines while staying centred on the old middle.
                            if (isTextBox != 0 && fontSize > 0.0F && (handle == 6 || handle == 8)) {
                                float padding = fontSize * 1.05F;
                                float clampedPadding = Math.max(16.0F, padding);
                                float boxWidth = Math.max(Math.max(36.0F, fontSize * 2.4F + Math.max(16.0F, padding) * 2.0F),
                                        rect.width());
                                float horizontalPadding = clampedPadding * 2.0F;
                                int lineCount = TextBoxGeometry.countLines(text, fontSize,
                                        Math.max(fontSize * 2.0F, boxWidth - horizontalPadding));
                                // Example: 12-point text that lays out in 3 lines needs 3 × 12 ×
                                // 1.25 + 32 = 77 points of height.
                                float boxHeight = Math.max(rect.height(),
                                        Math.max(Math.max(28.0F, fontSize * 1.25F + Math.max(16.0F, padding) * 2.0F),
                                        lineCount * fontSize * 1.25F + horizontalPadding));
                                // The box starts at the smaller of left and right, so dragging one
                                // edge past the other still gives a positive width.
                                float boxLeft = rect.right;
                                float left = rect.left;
                                if (!(boxLeft < left)) {
                                    boxLeft = left;
                                }
                                float centerY = rect.centerY();
                                float halfHeight;
                                rect = new RectF(boxLeft, centerY - (halfHeight = boxHeight / 2.0F), boxWidth + boxLeft,
                                        centerY + halfHeight);
                                TextBoxGeometry.clampToPage(rect, pageBounds);
                            }
                            // Every result is clamped into the page bounds in points before it
                            // becomes the preview.
                            TextBoxGeometry.clampToPage(rect, pageBounds);
                            selectedAnnotationRect = rect;
                        }
                        invalidateView();
                        return true;
                    }
                    // Without a drag, a move is still reported as used while something is
                    // selected.
                    if (this.selectedAnnotationId != 0) {
                        return true;
                    }
                }
            } else {
                if (!editMode) {
                    clearIncompatibleSelection(domain);
                }
                if (this.dragHandle != 0) {
                    // Only a drag that really moved is written, so a tap on the selection leaves
                    // the document untouched.
                    if (dragMoved) {
                        int annotId = this.selectedAnnotationId;
                        if (annotId != 0 && selectedAnnotationRect != null) {
                            RectF target = new RectF(selectedAnnotationRect);
                            PageLayout layout;
                            if (!editMode && !isTextSelectionMode()) {
                                int page = pageIndex;
                                layout = ((AnnotationEditor) engine).moveAnnotation(page, annotId, target);
                            } else {
                                int page = pageIndex;
                                layout = ((AnnotationEditor) engine).moveAnnotation(page, annotId, target);
                            }
                            if (layout != null) {
                                applySelectionResult(layout);
                            }
                        }
                    }
                    normalizeViewerState();
                    invalidateView();
                    return true;
                }
                if (this.selectedAnnotationId != 0) {
                    return true;
                }
            }
            return false;
        }
        // Taps on the selection's buttons are checked before anything else.
        if (handleFieldTap(localX, localY)) {
            return true;
        }
        checkDrag: {
            // Dragging is offered in text selection mode or for a plain annotation (kind and
            // subtype 0); any other selection goes straight to hit testing.
            if (this.selectedAnnotationId != 0) {
                if (!isTextSelectionMode()) {
                    if (this.selectionKind != 0 || this.selectedAnnotationSubtype != 0) {
                        break checkDrag;
                    }
                }
                if (selectedAnnotationRect != null && point != null) {
                    int handle;
                    findHandle: {
                        // Resize handles are looked up only in text selection mode. The first
                        // rectangle containing the press gives its id, and an index with no
                        // matching id gives no handle.
                        if (isTextSelectionMode() && this.fieldRects != null) {
                            int index = 0;
                            while (true) {
                                RectF[] rects = this.fieldRects;
                                if (index >= rects.length) {
                                    break;
                                }
                                if (rects[index].contains(localX, localY)) {
                                    int[] ids = this.fieldIds;
                                    if (ids != null && index < ids.length) {
                                        handle = ids[index];
                                        break findHandle;
                                    }
                                    break;
                                }
                                index++;
                            }
                        }
                        handle = 0;
                    }
                    // A press inside the rectangle that is not on a handle starts a move (handle
                    // 1).
                    if (handle != 0 || selectedAnnotationRect.contains(point.x, point.y)) {
                        this.dragHandle = handle == 0 ? 1 : handle;
                        dragStartPoint = point;
                        this.dragStartRect = new RectF(selectedAnnotationRect);
                        dragMoved = false;
                        Bitmap bitmap = this.dragBitmap;
                        if (bitmap != null) {
                            bitmap.recycle();
                            this.dragBitmap = null;
                        }
                        // Area selections (kind 1) snapshot the view, and the others snapshot the
                        // page at the current scale. A failure or a recycled bitmap leaves no
                        // snapshot and does not abort the drag.
                        int isArea = this.selectionKind == 1 ? 1 : 0;
                        float scale = currentPageScale();
                        Supplier<Bitmap> viewSupplier = new ViewSnapshotSupplier(this, 23);
                        Supplier<Bitmap> pageSupplier = new PageSnapshotSupplier(this, scale);
                        Supplier<Bitmap> supplier = isArea == 0 ? pageSupplier : viewSupplier;
                        Bitmap snapshot;
                        try {
                            snapshot = supplier.get();
                            if (snapshot == null || snapshot.isRecycled()) {
                                snapshot = null;
                            }
                        } catch (RuntimeException e) {
                            snapshot = null;
                        }
                        this.dragBitmap = snapshot;
                        return true;
                    }
                }
            }
        }
        AnnotationDomain none = AnnotationDomain.NONE;
        PageLayout layout;
        if (editMode) {
            int page = pageIndex;
            layout = ((AnnotationEditor) engine).hitTest(page, point);
        } else {
            int page = pageIndex;
            layout = ((AnnotationEditor) engine).hitTest(page, point);
        }
        // Edit mode matches against NONE instead of the tool's domain.
        if (selectIfCompatible(layout, editMode ? none : requested)) {
            return true;
        }
        // A press on empty page area clears the selection and leaves the touch unhandled.
        clearSelection();
        return false;
    }

    /**
     * A press clears the selection and makes sure the ink handler exists. Tool 5 draws ovals, 3
     * lines, 4 ink (the annotate toolbar's ink button), and anything else rectangles.
     */
    public final void handleShapeTouch(MotionEvent event, int tool, EditorController loader,
            AnnotationCommitListener listener) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clearSelection();
            attachAnnotationController(loader, listener);
        }
        InkTouchHandler handler = this.annotationController;
        if (handler == null) {
            return;
        }
        // Only gap-free batches of on-page samples go to the handler, together with a DRAW request
        // stamped with the current serial, the annotation type for the tool, strokeAlphaColor and
        // annotationStrokeWidth.
        handler.handleTouch(event, collectCompleteTouchPoints(event), buildRenderRequest(AnnotationDomain.DRAW),
                tool == 5 ? AnnotationType.SHAPE_OVAL : tool == 3 ? AnnotationType.SHAPE_LINE
                        : tool == 4 ? AnnotationType.INK : AnnotationType.SHAPE_RECT,
                strokeAlphaColor, annotationStrokeWidth);
    }

    /**
     * Puts down the placement waiting in {@link AnnotationUtils} (armed by the comment tool's note
     * and stamp and the sign tool's signature, initials and date) at the tapped view point. A
     * picture is fitted, keeping its aspect, into the armed size in page points (anchorX by
     * anchorY; a 0 height follows the picture, a 0 size takes the default box) centred on the
     * tap, and added in the armed domain; a note is added empty and its text asked for at once by
     * the comment tool's text request. Either way the placement is used up, the page tool goes
     * back to viewing and the armed follow-up (pendingAction) runs. A tap off the page, or with
     * nothing armed, does nothing.
     */
    public final void placePendingAnnotation(float screenX, float screenY) {
        PointF point = screenToPage(screenX, screenY);
        if (!AnnotationUtils.active || point == null) {
            return;
        }
        Bitmap picture = AnnotationUtils.snapshot;
        MultiTaskHelper noteRequest = AnnotationUtils.pendingRequest;
        Runnable placed = AnnotationUtils.pendingAction;
        AnnotationDomain domain = AnnotationUtils.toolMode;
        float width = AnnotationUtils.anchorX;
        float height = AnnotationUtils.anchorY;
        // The placement is cleared before anything is added, so it is used at most once even if
        // adding fails.
        AnnotationUtils.reset();
        AnnotationEditor editor = (AnnotationEditor) pdfEngine;
        PointF pageBounds = pageSizeInPoints();
        if (picture != null && !picture.isRecycled()) {
            RectF box = AnnotationUtils.createDefaultRect(point, pageBounds);
            float boxWidth = width > 0.0F ? width : box.width();
            // When a width is set with a height of 0, the height becomes unbounded and the fit
            // follows the width alone. Example: width 120 with a 400 by 200 picture gives a fit of
            // 0.3, so a 120 by 60 point box is centred on the tap.
            float boxHeight = height > 0.0F ? height : width > 0.0F ? Float.MAX_VALUE : box.height();
            float fit = Math.min(boxWidth / picture.getWidth(), boxHeight / picture.getHeight());
            RectF rect = AnnotationUtils.centeredRect(point, picture.getWidth() * fit, picture.getHeight() * fit,
                    pageBounds);
            PageLayout added = editor.addBitmapAnnot(pageIndex, rect, picture, domain);
            if (added == null) {
                // The editor refused the picture, so nothing is selected.
                Toast.makeText(context, com.synedor.documentreader.wordoffice.R.string.chrome_signature_saved_add_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                applySelectionResult(added);
            }
        } else if (noteRequest != null) {
            CommentTool tool = (CommentTool) ((app.pdf.storage.TaggedHolder) noteRequest.target).value;
            // The note is created with empty text, and the comment tool then asks for its text
            // under a fresh session id.
            int noteId = editor.addStickyNote(pageIndex, point, "");
            // The note is down, so the hint bar goes and the bar shows no tool as active.
            tool.removeNotePopup();
            tool.clearActiveTool();
            // An id of 0 means no note was created, so no text is asked for.
            if (noteId != 0) {
                requestRedraw(null);
                tool.pageIndex = pageIndex;
                tool.objectId = noteId;
                tool.sessionId = ++tool.lastRequest;
                tool.dispatchTextRequest();
            }
        }
        refreshSaveState();
        switchToViewMode();
        if (placed != null) {
            placed.run();
        }
    }

    /**
     * A touch on the page while forms are filled or prepared, for the page's form controller in
     * page points (taps select, fill and toggle fields; the selection's menu items and corner
     * handles, as the overlay last drew them in {@link #formMapData}, pick the action or the
     * resize). With a prepare tool ({@code createType} 1 text, 2 check box, 3 radio button, 4
     * choice), a press that meets no field arms the tool, so the tap or drag places a new field.
     * False leaves the touch to scrolling.
     */
    public final boolean handleFormTouch(MotionEvent event, int createType) {
        FormFieldController controller = formController;
        if (!formInteractionEnabled || controller == null) {
            return false;
        }
        float localX = event.getX() - getLeft();
        float localY = event.getY() - getTop();
        float scale = currentPageScale();
        // Form geometry is in page points, while the handle rectangles are in view-local pixels.
        float pageX = localX / scale;
        float pageY = localY / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int touchMode = 1;
                int resizeMode = 1;
                HandleRects rects = formMapData;
                if (rects != null) {
                    // When several handles contain the press, the last in array order wins; 1
                    // means no handle.
                    for (int i = 0; i < rects.cornerHandles.length; i++) {
                        if (rects.cornerHandles[i] != null && rects.cornerHandles[i].contains(localX, localY)) {
                            touchMode = HandleRects.cornerHandleIds[i];
                        }
                    }
                    for (int i = 0; i < rects.innerHandles.length; i++) {
                        if (rects.innerHandles[i] != null && rects.innerHandles[i].contains(localX, localY)) {
                            resizeMode = HandleRects.edgeHandleIds[i];
                        }
                    }
                }
                if (controller.onTouchDown(touchMode, resizeMode, localX, localY, pageX, pageY)) {
                    return true;
                }
                // With no create tool, or no page loaded in the controller, an unhandled press is
                // left to scrolling.
                if (createType == 0 || controller.pageId < 0) {
                    return false;
                }
                controller.beginCreateTool(createType);
                // After the tool is armed, the same press is replayed as a plain press so that it
                // starts the placement.
                return controller.onTouchDown(1, 1, localX, localY, pageX, pageY);
            }
            case MotionEvent.ACTION_MOVE:
                return controller.onTouchMove(localX, localY, pageX, pageY);
            case MotionEvent.ACTION_UP:
                return controller.onTouchUp(localX, localY, pageX, pageY);
            case MotionEvent.ACTION_CANCEL:
                // Cancel flushes the controller's pending work but reports the touch as not
                // handled.
                controller.flushPending();
                return false;
            default:
                return false;
        }
    }

    /**
     * Redraws form state. The stored handles are dropped so the next draw rebuilds them, and the
     * gesture exclusion is cleared while no field is selected. If there is no overlay yet, this
     * view is invalidated instead.
     */
    public final void invalidateOverlay() {
        formMapData = null;
        FormFieldController controller = formController;
        if (controller == null || controller.state.field == null) {
            updateGestureExclusion(null);
        }
        View view = overlayView;
        if (view != null) {
            view.invalidate();
            return;
        }
        invalidate();
    }

    /**
     * Redraws only the overlay, so nothing happens before loadPage creates it.
     */
    public final void invalidateView() {
        View view = overlayView;
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Same staleness test as showStampColorSheet, applied to a request held elsewhere.
     */
    public final boolean isStampRequestCurrent(CommentTextCallback request) {
        return stampRevision == request.sessionId && pageIndex == request.pageIndex
                && selectedAnnotationId == request.objectId && selectionMode == (AnnotationDomain) request.owner
                && selectionValid;
    }

    /**
     * Writes one diagnostic line per finished or cancelled path markup. Tools 1 to 5 are named
     * HIGHLIGHT, UNDERLINE, STRIKE_OUT, REDACT and COPY, and any other tool is logged as null.
     */
    public final void logMarkupOutcome(int tool, int quadCount, String reason, boolean committed) {
        StringBuilder builder = new StringBuilder("MarkupOutcome tool=");
        builder.append(tool != 1
                ? tool != 2 ? tool != 3 ? tool != 4 ? tool != 5 ? "null" : "COPY" : "REDACT" : "STRIKE_OUT" : "UNDERLINE"
                : "HIGHLIGHT");
        builder.append(" route=sync page=");
        androidx.room.m_2.appendLogFields(pageIndex, quadCount, " previewQuads=", " committed=", builder);
        DiagnosticLog.log(builder.append(committed ? "yes" : "no").append(" reason=").append(reason).toString());
    }

    /**
     * Runs the stored callback inline when already on the main thread and posts it there
     * otherwise; with no callback, nothing happens.
     */
    public final void dispatchPendingCallback() {
        Runnable callback = this.pendingCallback;
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
            return;
        }
        mainHandler.post(callback);
    }

    /** 将屏幕坐标转换为页面坐标，超出页面范围返回 null */
    public final PointF screenToPage(float screenX, float screenY) {
        // Input is in the parent's coordinates, so the view's left and top are subtracted.
        // Example: with left 0, top 500 and scale 1.765, (540, 1200) gives about (306, 396).
        // Points exactly on the page edge count as inside.
        if (pageSize != null && pageScale != 0.0F && getWidth() != 0) {
            float scale = currentPageScale();
            float pageX = (screenX - getLeft()) / scale;
            float pageY = (screenY - getTop()) / scale;
            PointF bounds = pageSizeInPoints();
            if (!(pageX < 0.0F) && !(pageY < 0.0F) && !(pageX > bounds.x) && !(pageY > bounds.y)) {
                return new PointF(pageX, pageY);
            }
        }
        return null;
    }

    /** 当前页面尺寸（点） */
    public final PointF pageSizeInPoints() {
        Point size;
        float scale;
        // Needs pageSize and a non-zero pageScale. 1080 by 1397 pixels at 1.765 give about 612 by
        // 792 points.
        return new PointF((size = pageSize).x / (scale = pageScale), size.y / scale);
    }

    /** 当前缩放比，供触摸坐标转换 */
    public final float currentPageScale() {
        Point size = pageSize;
        if (size != null && size.x != 0) {
            // pageScale holds for the fitted width, so when the view is laid out wider it is
            // multiplied by the actual width over the fitted width. Example: 1.765 at 2160 pixels
            // over a 1080 fit gives 3.53. Before a page is set, the result is 1.
            return pageScale * getWidth() / pageSize.x;
        }
        return 1.0F;
    }

    /**
     * Fixed page background for the dark or light setting, used for this view and the error view
     * and passed to region renders.
     */
    public final int backgroundColor() {
        if (darkMode) {
            return -14736599;
        }
        return -1;
    }

    /**
     * Starts a drawing or eraser session. It resets the handler's gestures, stores the new
     * request, and then makes sure the page's drawings for that request are loaded into the eraser
     * cache. A NONE domain only empties the cache, and a closed cache does nothing.
     */
    public final void prepareAnnotationLayer(AnnotationDomain domain, EditorController loader,
            AnnotationCommitListener listener) {
        attachAnnotationController(loader, listener);
        InkTouchHandler handler = this.annotationController;
        if (handler != null) {
            PageSize request = buildRenderRequest(domain);
            handler.eraseController.resetGesture();
            handler.selectController.reset();
            handler.dragTracker.reset();
            handler.pendingStroke = request;
            int page = request.pageIndex;
            // The page is stored in activePointerId, which loadPage later passes back to
            // rebindPage.
            handler.activePointerId = page;
            EraserController cache = handler.drawController;
            PdfPageView owner = cache.renderer;
            if (!cache.closed) {
                AnnotationDomain requestDomain = request.domain;
                if (requestDomain == AnnotationDomain.NONE) {
                    cache.reset();
                    return;
                }
                cache.version += 1L;
                cache.pageIndex = page;
                long serial = cache.lastId = request.version;
                // Unsaved points or a pending commit make the cached result unusable. The id is
                // bumped so that a load still running counts as old, and a reload is forced.
                int dirty = !cache.needsCommit && !cache.hasPoints ? 0 : 1;
                PageSize previous = cache.currentStroke;
                int sameRequest = previous != null && previous.pageIndex == page && previous.version == serial
                        && previous.domain == requestDomain ? 1 : 0;
                if (dirty != 0) {
                    cache.nextId += 1L;
                    cache.currentResult = null;
                    cache.pending = false;
                    sameRequest = 0;
                }
                cache.clearPoints();
                cache.currentStroke = request;
                // If the same page, serial and domain are already loaded or loading, no new load
                // is needed.
                if (sameRequest != 0 && (cache.currentResult != null || cache.pending)) {
                    owner.invalidateView();
                    return;
                }
                // Each load gets a new generation, and InkResultCallback carries it so a reply
                // from an older load can be told apart.
                long generation = cache.nextId + 1L;
                cache.nextId = generation;
                cache.currentResult = null;
                cache.pending = true;
                int requestPage = request.pageIndex;
                long requestSerial = request.version;
                AnnotationDomain loadDomain = request.domain;
                EditorController strokeLoader = cache.documentHost;
                load: {
                    if (strokeLoader != null && cache.undoManager != null) {
                        FetchTask task = new FetchTask();
                        task.source = cache;
                        task.index = requestPage;
                        task.offset = requestSerial;
                        if (strokeLoader.enqueueEdit(task,
                                new InkResultCallback(cache, generation, requestPage, requestSerial, loadDomain))) {
                            break load;
                        }
                    }
                    // If the load could not be queued, the pending flag is dropped only when no
                    // newer load has started since.
                    if (cache.nextId == generation) {
                        cache.pending = false;
                    }
                }
                owner.invalidateView();
            }
        }
    }

    /**
     * Asks the core whether a raster of the page at the given size and dark mode is available. A
     * closed editor, a non-positive size or a runtime exception all count as no.
     */
    public final boolean tryRenderEngine(int targetWidth, int targetHeight, boolean downscaled) {
        try {
            AnnotationSession engine = this.pdfEngine;
            int page = pageIndex;
            AnnotationEditor editor = (AnnotationEditor) engine;
            if (!editor.closed && targetWidth > 0 && targetHeight > 0) {
                return editor.pdfCore.hasPageRaster(page, editor.darkMode, downscaled, targetWidth, targetHeight);
            }
        } catch (RuntimeException e) {}
        return false;
    }

    /**
     * Takes new patch buffers. Both patch renders are cancelled and waited for, so neither is
     * still writing into the old bitmaps once they are replaced, and the zoom view and its cached
     * geometry are cleared so updateZoomView starts afresh. The viewport size is updated even when
     * the buffers are the same.
     */
    public final void setViewportBuffers(Point size, Bitmap front, Bitmap back) {
        viewportSize = size;
        if (frontBitmap == front && backBitmap == back) {
            return;
        }
        cancelSideRender(true);
        BaseTask task = renderTask;
        if (task != null) {
            task.cancel();
            try {
                ((TaskFuture) task.future).get();
            } catch (Exception e) {}
            renderTask = null;
        }
        ImageView view = zoomImageView;
        if (view != null) {
            view.setImageBitmap(null);
            zoomImageView.invalidate();
        }
        cachedViewSize = null;
        cachedViewRect = null;
        frontBitmap = front;
        backBitmap = back;
    }

    /**
     * Loads the page's form fields in the background, tagged with the current
     * formPageState.offset. It does nothing unless forms are enabled, a controller and a
     * dispatcher exist, and the page index is valid.
     */
    public final void requestFormRefresh() {
        if (formInteractionEnabled && formController != null && formActionDispatcher != null) {
            int page = pageIndex;
            if (page >= 0) {
                long generation = formPageState.offset;
                TaskKey key = new TaskKey(generation, page, 0, 1);
                formActionDispatcher.submit(key, new SignatureImportTask(this, page),
                        new PageLoadCallback(this, page, generation));
            }
        }
    }

    /**
     * Rebuilds the preview quads from the path so far: the manager finds text quads along the
     * points, and tools 1 to 3 merge them into lines while other tools keep them as they are.
     * Nothing is written to the document.
     */
    public final void commitMarkupPath(int tool) {
        GestureState state = this.gestureState;
        ArrayList path = (ArrayList) state.pathPoints;
        if (path == null) {
            return;
        }
        int page = pageIndex;
        PointF[] points = (PointF[]) path.toArray(new PointF[0]);
        AnnotQuad[] quads = AnnotationEditor.convertQuads(
                ((PdfAnnotationManager) ((AnnotationEditor) pdfEngine).services.manager).quadsAlongPath(points, page));
        state.previewQuads = tool == 1 || tool == 2 || tool == 3 ? QuadMerger.mergeLines(quads) : quads;
        invalidateView();
    }

    /**
     * Marks the loaded fields as stale (empty list and a new generation), so callbacks made
     * earlier hold an older offset, then redraws the page and loads the fields again.
     */
    public final void refreshFormFields() {
        FetchTask state = formPageState;
        state.source = Collections.EMPTY_LIST;
        state.offset += 1L;
        requestRedraw(null);
        requestFormRefresh();
    }

    /**
     * The page is always re-rendered. A null layout clears the selection, and otherwise the
     * selection is taken from the layout.
     */
    public final void applySelectionResult(PageLayout layout) {
        requestRedraw(null);
        if (layout == null) {
            clearSelection();
            return;
        }
        restoreSelection(layout);
        invalidateView();
    }

    /**
     * Full re-render of the current page that keeps the shown content while the new one renders.
     * While rendering is suspended, it only sets renderAgain. Before any page is set, it
     * invalidates and runs the queued callbacks at once.
     */
    public final void requestRedraw(Runnable runnable) {
        if (runnable != null) {
            deferredCallbacks.add(runnable);
        }
        if (renderingSuspended) {
            renderAgain = true;
            return;
        }
        dirtyRegion.setEmpty();
        reloadGeneration++;
        if (pageSize != null && pageScale != 0.0F) {
            loadPage(pageIndex, pageSizeInPoints(), true);
            return;
        }
        invalidate();
        runPendingCallbacks();
    }

    /**
     * Re-renders only a changed region, given in page points, into a copy of the back buffer. It
     * falls back to a full requestRedraw when the region is empty, no page or buffer is ready,
     * reloads are paused, the region covers at least three quarters of the page, or no spare
     * bitmap can be had. While a region render is in flight, new regions are merged into
     * atomicRegionQueued.
     */
    public final void reloadRegion(RectF region, Runnable runnable) {
        if (runnable != null) {
            deferredCallbacks.add(runnable);
        }
        if (!region.isEmpty() && pageSize != null && pageScale != 0.0F) {
            Bitmap buffer = this.backBuffer;
            if (buffer != null && !buffer.isRecycled() && pageImageView != null && !reloadPaused) {
                boolean pending = atomicRegionPending;
                RectF current = atomicRegion;
                if (pending) {
                    RectF queued = atomicRegionQueued;
                    if (queued.isEmpty()) {
                        queued.set(current);
                    }
                    queued.union(region);
                    reloadGeneration++;
                    Log.d("EzPdf", "atomicRegionReload coalesced page=" + pageIndex + " queued=" + queued.toShortString());
                    return;
                }
                // Pixel bounds get a 2-pixel margin, are rounded outward and are clamped to the
                // page. Example: region 100..200 by 50..60 at scale 2 gives 198..402 by 98..122.
                int left = clampInt((int) Math.floor(region.left * pageScale - 2.0F), pageSize.x);
                int top = clampInt((int) Math.floor(region.top * pageScale - 2.0F), pageSize.y);
                int right = clampInt((int) Math.ceil(region.right * pageScale + 2.0F), pageSize.x);
                int bottom = clampInt((int) Math.ceil(region.bottom * pageScale + 2.0F), pageSize.y);
                if (right > left && bottom > top) {
                    Point size = pageSize;
                    // 区域超过整页 3/4 时改为整页重绘
                    if ((long) (right - left) * (bottom - top) * 4L >= (long) size.x * size.y * 3L) {
                        requestRedraw(null);
                        return;
                    }
                    Bitmap source = this.backBuffer;
                    Bitmap bitmap = obtainBackBitmap();
                    if (bitmap == null) {
                        requestRedraw(null);
                        return;
                    }
                    dirtyRegion.setEmpty();
                    // The new generation goes to RegionReloadCallback and is kept in
                    // atomicRegionCount.
                    int generation = reloadGeneration + 1;
                    reloadGeneration = generation;
                    atomicRegionPending = true;
                    atomicRegionCount = generation;
                    current.set(region);
                    int page = pageIndex;
                    Point fitted = pageSize;
                    int width = fitted.x;
                    int height = fitted.y;
                    int background = backgroundColor();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long[] timings = new long[3];
                    // Only one page render runs at a time, so the previous one is cancelled.
                    BaseTask previous = pageRenderTask;
                    if (previous != null) {
                        previous.cancel();
                        pageRenderTask = null;
                    }
                    (pageRenderTask = new RegionReloadCallback(this, new TimedRegionRenderTask(this, pdfEngine, timings, bitmap,
                            source, background, left, top, right, bottom, page, width, height), generation, bitmap,
                            page, right, left, bottom, top, timings, elapsedRealtime)).execute(new Void[0]);
                    return;
                }
                requestRedraw(null);
                return;
            }
        }
        requestRedraw(null);
    }

    /**
     * Null when no buttons are set; index must be within the array.
     */
    public final RectF getFieldRect(int index) {
        RectF[] handles = this.annotationHandles;
        if (handles == null) {
            return null;
        }
        return handles[index];
    }

    /**
     * Drops the zoom patch entirely, for use when the parent displays another page. Both patch
     * renders are cancelled without waiting, and zoomImageView is removed.
     */
    public final void releaseRenderResources() {
        cancelSideRender(false);
        BaseTask task = renderTask;
        if (task != null) {
            task.cancel();
            renderTask = null;
        }
        cachedViewSize = null;
        cachedViewRect = null;
        ImageView view = zoomImageView;
        if (view != null) {
            view.setImageBitmap(null);
            zoomImageView.invalidate();
            removeView(zoomImageView);
            zoomImageView = null;
        }
    }

    /**
     * Page width in points, or the view width in pixels before a page is set.
     */
    public float getDirectEditorPageWidth() {
        Point size = pageSize;
        if (size != null) {
            float scale = pageScale;
            if (scale != 0.0F) {
                return size.x / scale;
            }
        }
        return getWidth();
    }

    public float getDirectEditorSourceScale() {
        return pageScale;
    }

    public int getPage() {
        return pageIndex;
    }

    public AnnotationSession getPdfEngine() {
        return pdfEngine;
    }

    public final void addLabeledField(LinearLayout layout, String label, EditText text) {
        TextView view = new TextView(context);
        view.setText(label);
        layout.addView(view);
        layout.addView(text);
    }

    public final void showColorChangeFailed() {
        Toast.makeText(context, com.synedor.documentreader.wordoffice.R.string.chrome_visual_stamp_color_change_failed, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Reads the layout's fields as stored (pageIndex is the annotation id, mode the kind, rotation
     * the subtype, listener the domain, landscape the valid flag). Bounds are copied, so later drags
     * do not change the layout's rectangle.
     */
    public final void restoreSelection(PageLayout layout) {
        selectedAnnotationId = layout.pageIndex;
        RectF bounds = layout.bounds;
        selectedAnnotationRect = bounds != null ? new RectF(bounds) : null;
        selectionKind = layout.mode;
        selectedAnnotationSubtype = layout.rotation;
        selectionMode = layout.listener;
        selectionValid = layout.landscape;
    }

    /**
     * Opens the system document picker for an image. The target rectangle, page and annotation id
     * are stored first, and the activity records this view as the one waiting for the result. For
     * a new image (id 0), the current tool is also left.
     */
    public final void startImagePick(RectF widgetRect, int annotId) {
        if (widgetRect == null) {
            return;
        }
        pendingPickRect = new RectF(widgetRect);
        pendingPickTarget = pageIndex;
        pendingPickTargetMode = annotId;
        if (annotId == 0) {
            switchToViewMode();
        }
        Context ctx = context;
        if (ctx instanceof DocumentHost) {
            DocumentActivity activity = (DocumentActivity) (DocumentHost) ctx;
            activity.pendingImagePageView = this;
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ExternalOpenAdsBridge.pendingOpenAds();
            // Request code 4 identifies this pick in the activity's result.
            activity.startActivityForResult(intent, 4);
            return;
        }
        Toast.makeText(ctx, com.synedor.documentreader.wordoffice.R.string.chrome_image_picker_unavailable, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reported as opaque, so the framework need not draw whatever lies behind this view.
     */
    @Override
    public final boolean isOpaque() {
        return true;
    }

    /**
     * Appends a page point to the markup path but skips points within 1.5 points of the last one
     * on both axes. Returns true when a point was added, and false with no active path or an
     * off-page point.
     */
    public final boolean addMarkupPoint(PointF point) {
        GestureState state = this.gestureState;
        ArrayList path = (ArrayList) state.pathPoints;
        if (path != null && point != null) {
            int size = path.size();
            if (size > 0) {
                PointF last = (PointF) ((ArrayList) state.pathPoints).get(size - 1);
                if (Math.abs(last.x - point.x) < 1.5F && Math.abs(last.y - point.y) < 1.5F) {
                    return false;
                }
            }
            ((ArrayList) state.pathPoints).add(point);
            return true;
        }
        return false;
    }

    /**
     * Empties the view for reuse: queued callbacks run, gesture, region and form state reset, all
     * renders and the links task are cancelled, images are cleared and the selection is dropped.
     * pageIndex becomes 0 and renderPending stays true until the next loadPage; setPageMode and
     * setRenderError set pageIndex again afterwards.
     */
    public final void resetPage() {
        // Queued callbacks run before the renders they wait on are cancelled below, so none is
        // lost.
        runPendingCallbacks();
        resetSelectionRegion();
        atomicRegionQueued.setEmpty();
        reloadGeneration++;
        RenderKey renderKey = this.pageRenderKey;
        renderKey.shownPage = -1;
        renderKey.shownSerial = Long.MIN_VALUE;
        renderKey.requestedPage = -1;
        renderKey.requestedSerial = Long.MIN_VALUE;
        GestureState state = this.gestureState;
        state.markupStart = null;
        state.markupEnd = null;
        state.shapeStart = null;
        state.shapeEnd = null;
        state.shapeTool = 0;
        state.pathPoints = null;
        state.previewQuads = null;
        invalidateView();
        FetchTask formState = formPageState;
        formState.index = -1;
        formState.source = Collections.EMPTY_LIST;
        formState.offset += 1L;
        FormFieldController controller = formController;
        if (controller != null) {
            controller.pageId = -1;
            controller.width = 0.0F;
            controller.height = 0.0F;
            controller.resetGesture();
            controller.clearPending();
            controller.setState(1, 7, null, null, false, true);
        }
        formMapData = null;
        updateGestureExclusion(null);
        BaseTask task = pageRenderTask;
        if (task != null) {
            task.cancel();
            pageRenderTask = null;
        }
        cancelSideRender(false);
        BaseTask zoomTask = renderTask;
        if (zoomTask != null) {
            zoomTask.cancel();
            renderTask = null;
        }
        AsyncTask textTask = linksTask;
        if (textTask != null) {
            textTask.cancel(true);
            linksTask = null;
        }
        renderPending = true;
        pageIndex = 0;
        // Keeps a size for onMeasure even when no page has been loaded yet.
        if (pageSize == null) {
            pageSize = viewportSize;
        }
        ImageView imageView = pageImageView;
        if (imageView != null) {
            imageView.setImageBitmap(null);
            pageImageView.invalidate();
        }
        reloadPaused = false;
        pageBitmapWidth = -1;
        pageBitmapHeight = -1;
        viewWidth = -1;
        viewHeight = -1;
        imageWidth = -1;
        imageHeight = -1;
        ImageView view = zoomImageView;
        if (view != null) {
            view.setImageBitmap(null);
            zoomImageView.invalidate();
        }
        cachedViewSize = null;
        cachedViewRect = null;
        searchBoxes = null;
        pageLinks = null;
        clearSelection();
        removeErrorView();
    }

    /**
     * Stretches the page bitmap to fill width by height, scaling each axis on its own. Example: a
     * 540 by 699 bitmap in a 1080 by 1397 view scales by 2 and about 1.999. The sizes are recorded
     * so onLayout refits only after something changes.
     */
    public final void fitImageMatrix(int width, int height) {
        if (pageImageView != null) {
            int bitmapWidth = this.pageBitmapWidth;
            if (bitmapWidth > 0) {
                int bitmapHeight = this.pageBitmapHeight;
                if (bitmapHeight > 0 && width > 0 && height > 0) {
                    Matrix matrix = pageMatrix;
                    matrix.setScale((float) width / bitmapWidth, (float) height / bitmapHeight);
                    pageImageView.setImageMatrix(matrix);
                    this.viewWidth = width;
                    this.viewHeight = height;
                    imageWidth = this.pageBitmapWidth;
                    imageHeight = this.pageBitmapHeight;
                }
            }
        }
    }

    /**
     * Posts one deferred redraw when a page or patch redraw is owed, rendering is not suspended,
     * no render task is running and none is already posted.
     */
    public final void scheduleRedraw() {
        if (!renderingSuspended && pageRenderTask == null && renderTask == null && sideRenderTask == null
                && !redrawScheduled && (renderAgain || zoomRenderAgain)) {
            redrawScheduled = true;
            DeferredViewUpdate action = new DeferredViewUpdate(this, 0);
            mainHandler.post(action);
        }
    }

    /**
     * System gesture exclusion exists only from API 29. Each of the four edges is looked up in
     * HandleRects.edgeHandleIds, and its rectangle is rounded outward and clipped to the view;
     * rectangles outside are skipped. Null handles or a zero size clear the exclusion.
     */
    public final void updateGestureExclusion(HandleRects handles) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int width = getWidth();
            int height = getHeight();
            List list;
            if (handles != null && width > 0 && height > 0) {
                Rect bounds = new Rect(0, 0, width, height);
                ArrayList rects = new ArrayList<>(4);
                list = rects;
                for (int index = 0; index < 4; index++) {
                    int edge = HandleRects.edgeHandleIds[index];
                    int slot = 0;
                    while (true) {
                        if (slot >= 4) {
                            slot = -1;
                            break;
                        }
                        if (HandleRects.edgeHandleIds[slot] == edge) {
                            break;
                        }
                        slot++;
                    }
                    RectF source;
                    RectF viewRect;
                    if (slot >= 0 && (source = handles.edgeHandles[slot]) != null) {
                        viewRect = HandleRects.copyRect(source);
                    } else {
                        viewRect = new RectF();
                    }
                    // Rounding outward keeps fractional handle edges inside the excluded area.
                    Rect rect = new Rect((int) Math.floor(viewRect.left), (int) Math.floor(viewRect.top),
                            (int) Math.ceil(viewRect.right), (int) Math.ceil(viewRect.bottom));
                    if (rect.intersect(bounds)) {
                        rects.add(rect);
                    }
                }
            } else {
                list = Collections.EMPTY_LIST;
            }
            setSystemGestureExclusionRects(list);
        }
    }

    /**
     * The list is copied and cleared before running, so callbacks that queue new ones leave them
     * for the next run. A failing callback is logged and the rest still run.
     */
    public final void runPendingCallbacks() {
        ArrayList list = deferredCallbacks;
        if (!list.isEmpty()) {
            ArrayList callbacks = new ArrayList<>(list);
            list.clear();
            for (Runnable runnable : (ArrayList<Runnable>) callbacks) {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    Log.w("EzPdf", "atomic reload callback failed", t);
                }
            }
        }
    }

    /**
     * Shows the given page at the size given in points. With reuse on the page already shown, the
     * old content stays visible and the new render goes into a spare bitmap; otherwise the image
     * is cleared and the render goes straight into backBuffer. When the engine has no raster at
     * full size and the page's short side is at least 512 pixels, a half-size render into
     * largeBitmap goes through PreviewRenderTask instead of the plain render. Form fields reload
     * on a page change, the links task restarts, and the overlay is created if missing.
     */
    public final void loadPage(int page, PointF pagePoints, boolean reuse) {
        FetchTask formState = formPageState;
        // Checked before pageIndex changes, to decide whether form fields must be reloaded.
        int pageChanged = formState.index != page ? 1 : 0;
        long serial = this.renderSerial + 1L;
        this.renderSerial = serial;
        RenderKey renderKey = this.pageRenderKey;
        boolean keepContent;
        // Content is kept only when this is a reuse load of the page already shown.
        if (reuse && renderKey.shownPage == page && renderKey.shownSerial != Long.MIN_VALUE) {
            keepContent = true;
        } else {
            keepContent = false;
        }
        renderKey.requestedPage = page;
        renderKey.requestedSerial = serial;
        if (!keepContent) {
            renderKey.shownPage = -1;
            renderKey.shownSerial = Long.MIN_VALUE;
        }
        InkTouchHandler handler = this.annotationController;
        int sampleSize;
        if (handler != null) {
            handler.rebindPage(page, serial);
            InkTouchHandler current = this.annotationController;
            long latestSerial = this.renderSerial;
            sampleSize = 1;
            // If the handler's lastTimestamp differs from renderSerial after the first rebind, it
            // is rebound once more at its activePointerId with the latest serial.
            if (latestSerial != current.lastTimestamp) {
                current.rebindPage(current.activePointerId, latestSerial);
            }
        } else {
            sampleSize = 1;
        }
        // A new page render makes any region render, and any queued region, obsolete.
        resetSelectionRegion();
        atomicRegionQueued.setEmpty();
        reloadGeneration++;
        BaseTask previousTask = pageRenderTask;
        Bitmap target = null;
        if (previousTask != null) {
            previousTask.cancel();
            pageRenderTask = null;
        }
        renderPending = false;
        reloadPaused = false;
        invalidateView();
        pageIndex = page;
        PointF size;
        // A missing size counts as a load error. A fixed 612 by 792 size keeps the calculation
        // going, and the error view then makes the method return right after the scale is set.
        if (pagePoints == null) {
            setRenderError("Error loading page");
            size = new PointF(612.0F, 792.0F);
        } else {
            size = pagePoints;
        }
        Point viewport = viewportSize;
        // pageScale and pageSize are recomputed on every load, because the viewport may have
        // changed.
        pageScale = Math.min(viewport.x / size.x, viewport.y / size.y);
        pageSize = fitSize(size, viewportSize);
        if (errorView != null) {
            return;
        }
        if (formInteractionEnabled && formController != null) {
            if (pageChanged != 0) {
                formState.index = page;
                formState.source = Collections.EMPTY_LIST;
                formState.offset += 1L;
                PointF points = pageSizeInPoints();
                formController.setPageSize(points.x, points.y);
                requestFormRefresh();
            } else if (!reuse) {
                requestFormRefresh();
            }
        }
        OpaqueImageView imageView = pageImageView;
        Context ctx = context;
        if (imageView == null) {
            (pageImageView = new OpaqueImageView(ctx, 0)).setScaleType(ImageView.ScaleType.MATRIX);
            addView(pageImageView);
        }
        if (!keepContent) {
            pageImageView.setImageBitmap(null);
            pageImageView.invalidate();
        }
        Bitmap buffer = this.backBuffer;
        Bitmap drawTarget;
        boolean swapped;
        // Rendering into a spare bitmap (swapped true) leaves the shown buffer intact until the
        // new render is complete.
        if (keepContent && buffer != null && !buffer.isRecycled() && (drawTarget = obtainBackBitmap()) != null) {
            swapped = true;
        } else {
            drawTarget = buffer;
            swapped = false;
        }
        long startTime = keepContent ? SystemClock.elapsedRealtime() : 0L;
        if (keepContent) {
            sampleSize = 1;
        } else {
            Point fitted = pageSize;
            if (fitted != null) {
                int width = fitted.x;
                if (width > 0) {
                    int height = fitted.y;
                    if (height > 0) {
                        // Example: a fitted 1080 by 1397 page with no raster ready has a short
                        // side of 1080, which is at least 512, so sampleSize becomes 2 and the
                        // engine is asked about 540 by 699, with sizes rounded up.
                        if (!tryRenderEngine(width, height, false)) {
                            Point current = pageSize;
                            if (pdfEngine != null && current != null) {
                                int currentWidth = current.x;
                                if (currentWidth > 0) {
                                    int currentHeight = current.y;
                                    if (currentHeight > 0 && Math.min(currentWidth, currentHeight) >= 512) {
                                        sampleSize = 2;
                                    }
                                }
                            }
                            if (sampleSize > 1) {
                                Point latest = pageSize;
                                Point scaled = new Point((latest.x + sampleSize - 1) / sampleSize,
                                        (latest.y + sampleSize - 1) / sampleSize);
                                tryRenderEngine(scaled.x, scaled.y, true);
                            }
                        }
                    } else {
                        sampleSize = 1;
                    }
                } else {
                    sampleSize = 1;
                }
            } else {
                sampleSize = 1;
            }
        }
        if (sampleSize > 1) {
            Point viewportNow = viewportSize;
            int scaledWidth = (viewportNow.x + sampleSize - 1) / sampleSize;
            int scaledHeight = (viewportNow.y + sampleSize - 1) / sampleSize;
            // The reduced bitmap is sized from the viewport, rounded up, and is reused when it
            // already matches. If allocation fails it stays null, and the plain render is used
            // instead.
            if (scaledWidth > 0 && scaledHeight > 0) {
                Bitmap existing = this.largeBitmap;
                if (existing != null && !existing.isRecycled() && this.largeBitmap.getWidth() == scaledWidth
                        && this.largeBitmap.getHeight() == scaledHeight) {
                    target = this.largeBitmap;
                } else {
                    Bitmap stale = this.largeBitmap;
                    if (stale != null && !stale.isRecycled()) {
                        this.largeBitmap.recycle();
                    }
                    this.largeBitmap = null;
                    try {
                        this.largeBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                    } catch (RuntimeException | OutOfMemoryError e) {
                        this.largeBitmap = null;
                    }
                    target = this.largeBitmap;
                }
            }
        }
        if (target != null) {
            if (renderingSuspended) {
                renderAgain = true;
            } else {
                Point fitted = pageSize;
                Point scaled = new Point((fitted.x + sampleSize - 1) / sampleSize, (fitted.y + sampleSize - 1) / sampleSize);
                int width = scaled.x;
                int height = scaled.y;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                (pageRenderTask = new PreviewRenderTask(this,
                        new PageRenderTask(this, pdfEngine, target, page, width, height, width, height, 0), page, serial,
                        target, width, height, sampleSize, elapsedRealtime, drawTarget, swapped, keepContent, startTime))
                        .execute(new Void[0]);
            }
        } else {
            startPlainRender(drawTarget, swapped, keepContent, page, serial, startTime, true);
        }
        (linksTask = new PageLinksTask(this, 1)).execute(new Void[0]);
        if (overlayView == null) {
            // The overlay is added after the page image, so it draws on top.
            addView(overlayView = new OverlayView(this, ctx));
        }
        requestLayout();
    }

    /**
     * Selects the hit annotation when its domain fits. Switching to a different annotation or
     * domain cancels any stamp color request tied to the old one, and any drag is ended.
     */
    public final boolean selectIfCompatible(PageLayout layout, AnnotationDomain domain) {
        if (layout != null) {
            AnnotationDomain layoutDomain = layout.listener;
            if (DomainMatcher.matches(domain, layoutDomain)) {
                int current = this.selectedAnnotationId;
                if (current != 0 && (current != layout.pageIndex || selectionMode != layoutDomain)) {
                    cancelStampRequest();
                }
                restoreSelection(layout);
                normalizeViewerState();
                invalidateView();
                return true;
            }
        }
        return false;
    }

    /**
     * Prepares the view for a page whose size is not known yet: it bumps the serial, rebinds the
     * ink handler, resets, and shows a spinner right away, unlike the delayed one in
     * showLoadingIndicator.
     */
    public final void setPageMode(int page) {
        long serial = this.renderSerial += 1L;
        InkTouchHandler handler = this.annotationController;
        if (handler != null) {
            handler.rebindPage(page, serial);
            InkTouchHandler current = this.annotationController;
            long latestSerial = this.renderSerial;
            if (latestSerial != current.lastTimestamp) {
                current.rebindPage(current.activePointerId, latestSerial);
            }
        }
        resetPage();
        pageIndex = page;
        if (loadingProgress == null) {
            (loadingProgress = new ProgressBar(context)).setIndeterminate(true);
            addView(loadingProgress);
        }
        setBackgroundColor(backgroundColor());
    }

    /**
     * Kinds 1, 2 and 3 take the handle and edit-button paths in handleSelectionTouch and
     * handleFieldTap; kind 0 does not.
     */
    public final boolean isTextSelectionMode() {
        int kind = this.selectionKind;
        return kind == 1 || kind == 2 || kind == 3;
    }

    /**
     * Returns a bitmap the size of backBuffer for off-screen renders. A spare of matching size is
     * taken and no longer held; otherwise a mismatched spare is recycled and a new bitmap is
     * created. Returns null without a usable back buffer or when creation throws a
     * RuntimeException.
     */
    public final Bitmap obtainBackBitmap() {
        Bitmap buffer = this.backBuffer;
        if (buffer != null && !buffer.isRecycled()) {
            try {
                Bitmap spare = this.cachedBitmap;
                if (spare != null && !spare.isRecycled() && this.cachedBitmap.getWidth() == this.backBuffer.getWidth()
                        && this.cachedBitmap.getHeight() == this.backBuffer.getHeight()) {
                    Bitmap reused = this.cachedBitmap;
                    this.cachedBitmap = null;
                    return reused;
                }
                Bitmap stale = this.cachedBitmap;
                if (stale != null && !stale.isRecycled()) {
                    this.cachedBitmap.recycle();
                }
                this.cachedBitmap = null;
                return Bitmap.createBitmap(this.backBuffer.getWidth(), this.backBuffer.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Locks a form action dialog while busy: the buttons are disabled and dimmed, and neither
     * cancel nor an outside touch dismisses it. When busy ends, the failure text is shown, either
     * in errorText or as the dialog message.
     */
    public final void setDialogBusy(AlertDialog dialog, TextView errorText, boolean busy) {
        View button = dialog.getButton(-1);
        boolean enabled = !busy;
        button.setEnabled(enabled);
        dialog.getButton(-1).setAlpha(busy ? 0.55F : 1.0F);
        if (dialog.getButton(-2) != null) {
            dialog.getButton(-2).setEnabled(enabled);
        }
        dialog.setCancelable(enabled);
        dialog.setCanceledOnTouchOutside(enabled);
        Context ctx = context;
        if (errorText != null) {
            errorText.setText(busy ? ""
                    : ctx.getString(com.synedor.documentreader.wordoffice.R.string.chrome_form_action_failed));
            errorText.setVisibility(busy ? 8 : 0);
            return;
        }
        if (!busy) {
            dialog.setMessage(ctx.getString(com.synedor.documentreader.wordoffice.R.string.chrome_form_action_failed));
        }
    }

    /**
     * Lays out every child over the full view, except three. The spinner is centred at its
     * measured size, the error view is centred at 8.5 by 11 times its measured size, and the zoom
     * patch sits at its cached rectangle while the view size matches.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (pageImageView != null) {
            // The matrix is refitted only when the view or bitmap size has changed since the last
            // fit.
            if (viewWidth != width || viewHeight != height || imageWidth != pageBitmapWidth || imageHeight != pageBitmapHeight) {
                fitImageMatrix(width, height);
                pageImageView.invalidate();
            }
            pageImageView.layout(0, 0, width, height);
        }
        View view = overlayView;
        if (view != null) {
            view.layout(0, 0, width, height);
        }
        Point point = cachedViewSize;
        if (point != null) {
            // A size change makes the patch stale, so it is cleared until a new one is rendered.
            if (point.x == width && point.y == height) {
                View zoomView = zoomImageView;
                Rect rect = cachedViewRect;
                zoomView.layout(rect.left, rect.top, rect.right, rect.bottom);
            } else {
                cachedViewSize = null;
                cachedViewRect = null;
                ImageView zoomView = zoomImageView;
                if (zoomView != null) {
                    zoomView.setImageBitmap(null);
                    zoomImageView.invalidate();
                }
            }
        }
        View progress = loadingProgress;
        if (progress != null) {
            int measuredWidth = progress.getMeasuredWidth();
            int measuredHeight = loadingProgress.getMeasuredHeight();
            loadingProgress.layout((width - measuredWidth) / 2, (height - measuredHeight) / 2, (measuredWidth + width) / 2,
                    (measuredHeight + height) / 2);
        }
        View error = errorView;
        if (error != null) {
            int errorWidth = (int) (error.getMeasuredWidth() * 8.5);
            int errorHeight = errorView.getMeasuredHeight() * 11;
            errorView.layout((width - errorWidth) / 2, (height - errorHeight) / 2, (width + errorWidth) / 2,
                    (height + errorHeight) / 2);
        }
    }

    /**
     * A dimension whose spec mode is 0 takes the fitted page size in pixels, and otherwise the
     * offered size. pageSize must be set, which resetPage ensures by falling back to viewportSize.
     * The spinner and the error view are measured against half the viewport's shorter side.
     */
    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(View.MeasureSpec.getMode(widthSpec) == 0 ? pageSize.x : View.MeasureSpec.getSize(widthSpec),
                View.MeasureSpec.getMode(heightSpec) == 0 ? pageSize.y : View.MeasureSpec.getSize(heightSpec));
        Point viewport = viewportSize;
        int half = Math.min(viewport.x, viewport.y) / 2;
        View progress = loadingProgress;
        if (progress != null) {
            int spec = half | 0x80000000;
            progress.measure(spec, spec);
        }
        View error = errorView;
        if (error != null) {
            int spec = half | 0x80000000;
            error.measure(spec, spec);
        }
    }

    /**
     * True only while the flag is set, the dialog is showing and the host activity, if there is
     * one, is neither finishing nor destroyed.
     */
    public final boolean isDialogAlive(AlertDialog dialog, AtomicBoolean active) {
        if (active.get() && dialog != null && dialog.isShowing()) {
            Context ctx = context;
            if (!(ctx instanceof Activity)) {
                return true;
            }
            Activity activity = (Activity) ctx;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The saved-signature option appears only when signature files exist. The same list goes to
     * the listener, so a chosen index maps back to its label.
     */
    public final void showSignatureChooser(RectF rect) {
        ArrayList list = new ArrayList<>();
        Context ctx = context;
        list.add(ctx.getString(com.synedor.documentreader.wordoffice.R.string.chrome_signature_draw_action));
        if (annotationSession.listSignatureFiles().length > 0) {
            list.add(ctx.getString(com.synedor.documentreader.wordoffice.R.string.chrome_signature_saved_action));
        }
        list.add(ctx.getString(com.synedor.documentreader.wordoffice.R.string.chrome_signature_import_action));
        new AlertDialog.Builder(ctx)
                .setTitle(com.synedor.documentreader.wordoffice.R.string.chrome_signature_chooser_title)
                .setItems((CharSequence[]) list.toArray(new String[0]), new SignatureDialogListener(this, list, rect, 0))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * The fields are cleared first, so nothing treats the task as running. With wait, the call
     * blocks on the task's future until it stops and ignores how it ended.
     */
    public final void cancelSideRender(boolean wait) {
        BaseTask task = sideRenderTask;
        if (task != null) {
            sideRenderTask = null;
            sideBitmap = null;
            if (!wait) {
                task.cancel();
                return;
            }
            task.cancel();
            try {
                ((TaskFuture) task.future).get();
            } catch (Exception e) {}
        }
    }

    /**
     * Text dialog for a new text box (id 0, a 28-point font, empty text) or for an existing one,
     * whose font size and contents come from the editor. The entry uses that font size and puts
     * the cursor at the end, and OK hands the text to TextInsertRequest with the rectangle and id.
     */
    public final void showTextEditDialog(RectF rect, int annotId) {
        if (rect == null) {
            return;
        }
        boolean isNew;
        if (annotId == 0) {
            isNew = true;
        } else {
            isNew = false;
        }
        AnnotationSession engine = this.pdfEngine;
        float fontSize;
        if (isNew) {
            fontSize = 28.0F;
        } else {
            int page = pageIndex;
            fontSize = ((AnnotationEditor) engine).getFontSize(page, annotId);
        }
        String contents = "";
        if (!isNew) {
            int page = pageIndex;
            PdfAnnot annot = ((AnnotationEditor) engine).findAnnotInfo(page, annotId);
            if (annot != null) {
                contents = annot.contents;
            }
        }
        TextInsertRequest callback = new TextInsertRequest(this, rect, fontSize, isNew, annotId);
        Context ctx;
        EditText text = new EditText(ctx = context);
        text.setMinLines(3);
        text.setSingleLine(false);
        text.setGravity(Gravity.START | Gravity.TOP);
        text.setTextSize(fontSize);
        text.setText(contents);
        if (text.getText() != null) {
            text.setSelection(text.getText().length());
        }
        Dialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(isNew ? com.synedor.documentreader.wordoffice.R.string.chrome_text_add
                : com.synedor.documentreader.wordoffice.R.string.chrome_text_edit).setView(text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new TextInsertClickListener(callback, text)).create();
        dialog.setOnShowListener(new DialogFocusListener(text));
        dialog.show();
    }

    /**
     * Two buttons of equal width: a color button painted with the stored signature color, red when
     * none is stored, and the action button.
     */
    public final LinearLayout buildSignatureColorRow(SketchView pad, String actionLabel) {
        Context ctx;
        LinearLayout layout = new LinearLayout(ctx = context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        Button colorButton = new Button(ctx);
        colorButton.setText(com.synedor.documentreader.wordoffice.R.string.chrome_color);
        styleColorButton(colorButton, annotationSession.context.getSharedPreferences("mupdf_signature_prefs", Context.MODE_PRIVATE)
                .getInt("signatureColor", Color.RED));
        colorButton.setOnClickListener(new SignatureColorClickListener(this, pad, colorButton, 0));
        layout.addView(colorButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        Button actionButton = new Button(ctx);
        actionButton.setText(actionLabel);
        actionButton.setOnClickListener(new com.google.android.material.datepicker.n_2(pad, 7));
        layout.addView(actionButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        return layout;
    }

    /** 将屏幕坐标转换为页面坐标，并限制在页面范围内 */
    public final PointF screenToPageClamped(float screenX, float screenY) {
        if (pageSize != null && pageScale != 0.0F && getWidth() != 0) {
            float scale = currentPageScale();
            PointF bounds = pageSizeInPoints();
            return new PointF(Math.max(0.0F, Math.min((screenX - getLeft()) / scale, bounds.x)),
                    Math.max(0.0F, Math.min((screenY - getTop()) / scale, bounds.y)));
        }
        return null;
    }

    /**
     * Full render of the fitted page straight into bitmap. The page, serial and the keepContent,
     * swapped and fullRender flags go to FullPageRenderCallback.
     */
    public final void startPlainRender(Bitmap bitmap, boolean swapped, boolean keepContent, int page, long serial,
            long startTime, boolean fullRender) {
        if (renderingSuspended) {
            renderAgain = true;
            return;
        }
        Point size = pageSize;
        int width = size.x;
        int height = size.y;
        AnnotationSession engine = this.pdfEngine;
        PageRenderTask call = new PageRenderTask(this, engine, bitmap, page, width, height, width, height, 1);
        (pageRenderTask = new FullPageRenderCallback(this, call, keepContent, fullRender, page, serial, swapped, bitmap, startTime))
                .execute(new Void[0]);
    }

    /**
     * Suppressing the menu drops the button rectangles, so handleFieldTap finds none until they
     * are set again.
     */
    public void setAnnotationContextMenuSuppressed(boolean suppressed) {
        if (this.annotationMenuSuppressed == suppressed) {
            return;
        }
        this.annotationMenuSuppressed = suppressed;
        if (suppressed) {
            annotationHandles = null;
        }
        invalidateView();
    }

    /**
     * Widths below 0.5 are raised to 0.5.
     */
    public void setAnnotationStrokeWidth(float width) {
        annotationStrokeWidth = Math.max(0.5F, width);
    }

    public void setCommentDetailHost(AnnotationActionCallback host) {
        commentDetailHost = host;
    }

    /**
     * Applies the background to this view and to the error view, if one is shown.
     */
    public void setDarkMode(boolean dark) {
        darkMode = dark;
        setBackgroundColor(backgroundColor());
        View view = errorView;
        if (view != null) {
            view.setBackgroundColor(backgroundColor());
        }
    }

    public void setDocumentMutationDispatcher(GuardedExecutor dispatcher) {
        documentMutationDispatcher = dispatcher;
    }

    public void setEditTextColor(int color) {
        editTextColor = color;
    }

    /**
     * The FormFieldController is created once, on the first non-null dispatcher, with the system
     * touch slop. Later calls only replace the dispatcher.
     */
    public void setFormActionDispatcher(TaskRunner dispatcher) {
        formActionDispatcher = dispatcher;
        if (formController == null && dispatcher != null) {
            float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            MultiTaskHelper helper = new MultiTaskHelper(this, 24);
            TabIndicatorHelper slopHolder = formTouchSlopHolder;
            FetchTask pageState = formPageState;
            formController = new FormFieldController(touchSlop, slopHolder, pageState, helper);
        }
    }

    public void setFormChangeListener(ViewerFormBridge listener) {
        formChangeListener = listener;
    }

    /**
     * Disabling wipes form state (page -1, a new generation and a controller reset) and redraws.
     * Enabling loads the current page's fields at once when a page is shown; otherwise the next
     * loadPage does it.
     */
    public void setFormInteractionEnabled(boolean enabled) {
        if (enabled != formInteractionEnabled) {
            formInteractionEnabled = enabled;
            formMapData = null;
            FetchTask pageState = formPageState;
            if (!enabled) {
                pageState.index = -1;
                pageState.source = Collections.EMPTY_LIST;
                pageState.offset += 1L;
                FormFieldController controller = formController;
                if (controller != null) {
                    controller.pageId = -1;
                    controller.width = 0.0F;
                    controller.height = 0.0F;
                    controller.resetGesture();
                    controller.clearPending();
                    controller.setState(1, 7, null, null, false, true);
                }
                invalidateOverlay();
                return;
            }
            if (formController != null && !renderPending && pageSize != null && pageScale != 0.0F) {
                pageState.index = pageIndex;
                pageState.source = Collections.EMPTY_LIST;
                pageState.offset += 1L;
                PointF points = pageSizeInPoints();
                formController.setPageSize(points.x, points.y);
                requestFormRefresh();
            }
        }
    }

    public void setLinkHighlighting(boolean enabled) {
        linkHighlighting = enabled;
        invalidateView();
    }

    /**
     * Switches to the error state. The view is reset but keeps its page number, the spinner and
     * overlay are removed, the error image is added once, and this view turns transparent while
     * the error view carries the page background.
     */
    public void setRenderError(String reason) {
        int page = pageIndex;
        resetPage();
        pageIndex = page;
        ProgressBar bar = loadingProgress;
        if (bar != null) {
            removeView(bar);
            loadingProgress = null;
        }
        OverlayView overlay = overlayView;
        if (overlay != null) {
            removeView(overlay);
            overlayView = null;
        }
        if (errorView == null) {
            (errorView = new OpaqueImageView(context, 0)).setScaleType(ImageView.ScaleType.CENTER);
            addView(errorView);
            errorView.setImageDrawable(getResources()
                    .getDrawable(com.synedor.documentreader.wordoffice.R.drawable.chrome_ic_error));
            errorView.setBackgroundColor(backgroundColor());
        }
        setBackgroundColor(Color.TRANSPARENT);
        errorView.bringToFront();
        errorView.invalidate();
    }

    /**
     * Suspending cancels running renders and records which kind, page or patch, must be redone.
     * Resuming schedules that catch-up redraw.
     */
    public void setRenderingSuspended(boolean suspended) {
        if (this.renderingSuspended != suspended) {
            this.renderingSuspended = suspended;
            if (!suspended) {
                scheduleRedraw();
                return;
            }
            redrawScheduled = false;
            BaseTask pageTask = pageRenderTask;
            if (pageTask != null) {
                renderAgain = true;
                pageTask.cancel();
            }
            BaseTask zoomTask = renderTask;
            if (zoomTask != null) {
                zoomRenderAgain = true;
                zoomTask.cancel();
            }
            BaseTask sideTask = sideRenderTask;
            if (sideTask != null) {
                zoomRenderAgain = true;
                sideTask.cancel();
            }
        }
    }

    public void setSearchBoxes(AnnotQuad[][] boxes) {
        searchBoxes = boxes;
        searchBoxIndex = -1;
        invalidateView();
    }

    /**
     * Changing host dismisses the old host's sheet and bumps stampRevision, so a color lookup
     * still running for the old host is ignored when it returns.
     */
    public void setVisualStampColorSheetHost(StampSheetHost host) {
        StampSheetHost previous = stampColorSheetHost;
        if (previous == host) {
            return;
        }
        if (previous != null) {
            ((ChromeLayoutManager) previous).host.blockActions.dismiss();
        }
        stampColorSheetHost = host;
        stampRevision += 1L;
        setStampColorSheetVisible(false);
    }

    /**
     * Forgets the region render in flight; callers clear the queued region separately.
     */
    public final void resetSelectionRegion() {
        atomicRegionPending = false;
        atomicRegionCount = -1;
        atomicRegion.setEmpty();
    }

    public final void styleColorButton(Button button, int color) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(Math.max(1, (int) density), -8947849);
        drawable.setCornerRadius(density * 4.0F);
        button.setBackground(drawable);
        // Example: pure yellow weighs about 76 + 150 + 0 = 226, which is not under 150, so it gets
        // the second text color. Pure blue weighs about 29 and gets the first.
        float red = Color.red(color) * 0.299F;
        float redGreen = Color.green(color) * 0.587F + red;
        // 按亮度选择黑白文字
        button.setTextColor(Color.blue(color) * 0.114F + redGreen < 150.0F ? -1 : -16777216);
    }

    public final void removeErrorView() {
        OpaqueImageView view = errorView;
        if (view == null) {
            return;
        }
        removeView(view);
        errorView = null;
        invalidate();
    }

    /**
     * Text markup along a drawn path. The press starts a path and preview, moves add points and
     * rebuild the preview quads, and the release writes the markup. Tool 1 highlights using the
     * color's alpha as opacity (0.35 when alpha is 0), tools 2 and 3 add their markup types at
     * full opacity, tool 4 redacts the text quads along the path, and any other tool copies the
     * text between the first and last points to the clipboard. Every release or cancel is logged.
     */
    public final void handleMarkupTouch(int color, int tool, MotionEvent event) {
        PointF point = screenToPage(event.getX(), event.getY());
        int actionMasked = event.getActionMasked();
        boolean success = true;
        GestureState state = this.gestureState;
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked != MotionEvent.ACTION_MOVE) {
                    if (actionMasked == MotionEvent.ACTION_CANCEL) {
                        AnnotQuad[] quads = (AnnotQuad[]) state.previewQuads;
                        logMarkupOutcome(tool, quads == null ? 0 : quads.length,
                                "gesture-cancelled-multitouch-or-tool-change", false);
                        state.pathPoints = null;
                        state.previewQuads = null;
                        invalidateView();
                        return;
                    }
                } else if (addMarkupPoint(point)) {
                    commitMarkupPath(tool);
                }
                return;
            }
            AnnotQuad[] quads = (AnnotQuad[]) state.previewQuads;
            int quadCount;
            if (quads == null) {
                quadCount = 0;
            } else {
                quadCount = quads.length;
            }
            ArrayList path = (ArrayList) state.pathPoints;
            int pathCount = path == null ? 0 : path.size();
            boolean created;
            int copied;
            if ((ArrayList) state.pathPoints != null) {
                // The release point is added too, when it is far enough from the last one.
                addMarkupPoint(point);
                pathCount = ((ArrayList) state.pathPoints).size();
                PointF[] points = (PointF[]) ((ArrayList) state.pathPoints).toArray(new PointF[0]);
                AnnotationSession engine = this.pdfEngine;
                if (tool == 1) {
                    int page = pageIndex;
                    float[] rgb = colorToFloats(color);
                    int alpha = Color.alpha(color);
                    // Example: an alpha of 128 gives an opacity of about 0.5.
                    float opacity = alpha > 0 ? alpha / 255.0F : 0.35F;
                    created = ((AnnotationEditor) engine).addMarkup(page, points, 8, rgb, opacity);
                    copied = 0;
                } else if (tool == 2) {
                    int page = pageIndex;
                    float[] rgb = colorToFloats(color);
                    created = ((AnnotationEditor) engine).addMarkup(page, points, 9, rgb, 1.0F);
                    copied = 0;
                } else if (tool == 3) {
                    int page = pageIndex;
                    float[] rgb = colorToFloats(color);
                    created = ((AnnotationEditor) engine).addMarkup(page, points, 11, rgb, 1.0F);
                    copied = 0;
                } else if (tool != 4) {
                    int page = pageIndex;
                    AnnotationEditor editor = (AnnotationEditor) engine;
                    PointF first;
                    findFirst: {
                        if (points != null) {
                            int length = points.length;
                            for (int index = 0; index < length; index++) {
                                first = points[index];
                                if (first != null) {
                                    break findFirst;
                                }
                            }
                        }
                        first = null;
                    }
                    PointF last;
                    findLast: {
                        if (points != null) {
                            for (int index = points.length - 1; index >= 0; index--) {
                                last = points[index];
                                if (last != null) {
                                    break findLast;
                                }
                            }
                        }
                        last = null;
                    }
                    String text;
                    if (first != null && last != null) {
                        text = editor.pdfCore.copyText(page, first.x, first.y, last.x, last.y);
                    } else {
                        text = "";
                    }
                    // Text that is only whitespace counts as nothing selected.
                    int length = text.trim().length();
                    Context ctx = context;
                    if (length == 0) {
                        Toast.makeText(ctx, com.synedor.documentreader.wordoffice.R.string.chrome_no_text_selected, Toast.LENGTH_SHORT)
                                .show();
                        copied = 0;
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService("clipboard");
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText(ctx.getString(com.synedor.documentreader.wordoffice.R.string.chrome_pdf_text_clip_label),
                                    text));
                            Toast.makeText(ctx, com.synedor.documentreader.wordoffice.R.string.chrome_text_copied, Toast.LENGTH_SHORT)
                                    .show();
                            copied = 1;
                        } else {
                            copied = 0;
                        }
                    }
                    created = false;
                } else {
                    int page = pageIndex;
                    AnnotationEditor editor = (AnnotationEditor) engine;
                    float[] quadFloats = TextLayoutUtils.quadsToFloats(
                            ((PdfAnnotationManager) editor.services.manager).quadsAlongPath(points, page));
                    // No quads along the path means no text lies under it, so nothing is created.
                    if (quadFloats.length == 0) {
                        created = false;
                    } else {
                        created = editor.addText(page, editor.pdfCore.addRedactAnnot(page, quadFloats), null,
                                quadFloats);
                    }
                    copied = 0;
                }
            } else {
                created = false;
                copied = 0;
            }
            state.pathPoints = null;
            state.previewQuads = null;
            invalidateView();
            if (created) {
                requestRedraw(null);
                refreshSaveState();
            }
            // The logged reason is one of: no samples, no text (for a failed tool 5, or whenever
            // there were no preview quads), or engine refusal. A successful create or copy logs
            // ok.
            logMarkupOutcome(tool, quadCount,
                    !created && copied == 0
                    ? pathCount == 0 ? "no-path-sampled" : tool == 5 || quadCount == 0 ? "no-text-under-path" : "engine-refused-create"
                    : "ok", !created && copied == 0 ? false : success);
            return;
        }
        // A press drops the selection and starts a new path, keeping the tool color as the preview
        // color.
        clearSelection();
        state.pathPoints = new ArrayList<>();
        areaColor2 = color;
        int alphaValue = 102;
        // Example: a highlight color with alpha 255 previews at 102 and one with alpha 80 at 80;
        // every other tool uses 102.
        if (tool == 1) {
            int alpha = Color.alpha(color);
            if (alpha > 0) {
                alphaValue = Math.min(alpha, 102);
            }
        }
        this.markupAlpha = alphaValue;
        addMarkupPoint(point);
        commitMarkupPath(tool);
    }

    /**
     * Drops every part of the selection, cancelling its stamp color request first, and ends any
     * drag.
     */
    public final void clearSelection() {
        cancelStampRequest();
        selectedAnnotationRect = null;
        selectedAnnotationId = 0;
        selectionKind = 0;
        selectedAnnotationSubtype = 0;
        selectionMode = AnnotationDomain.NONE;
        selectionValid = false;
        annotationHandles = null;
        fieldRects = null;
        fieldIds = null;
        normalizeViewerState();
        invalidateView();
    }

    /**
     * The eraser's drag: the press loads the page's drawings and starts the erase path, moves
     * extend it, and the release ends it, deleting the drawings it crossed (EraserController).
     */
    public final void handleEraserTouch(MotionEvent event, EditorController loader) {
        ArrayList points = collectCompleteTouchPoints(event);
        // The last on-page sample starts and ends the stroke. An event with any off-page sample
        // gives an empty list, and so a null point.
        PointF last = points.isEmpty() ? null : (PointF) CollectionUtils.getFromEnd(1, points);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            prepareAnnotationLayer(AnnotationDomain.DRAW, loader, null);
        }
        InkTouchHandler handler = this.annotationController;
        if (handler == null) {
            return;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            handler.beginStroke(last);
        } else if (action == MotionEvent.ACTION_MOVE) {
            handler.extendStroke(points);
        } else if (action == MotionEvent.ACTION_UP) {
            handler.endStroke(last);
        }
    }

    /**
     * Magnifier gesture (the ink handler's drag tracker). A press drops the eraser's loaded
     * strokes and the markup and ink state. Cancel and release end the drag. A move with no
     * on-page samples still hides the bubble of an active drag.
     */
    public final void handleGestureTouch(MotionEvent event) {
        InkTouchHandler handler = this.annotationController;
        if (handler != null) {
            ArrayList points = collectCompleteTouchPoints(event);
            DragBubbleTracker gesture = handler.dragTracker;
            handler.updateSize();
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                handler.pendingStroke = null;
                handler.drawController.reset();
                handler.eraseController.resetGesture();
                handler.selectController.reset();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                gesture.reset();
                return;
            }
            if (points.isEmpty()) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    if (gesture.active) {
                        gesture.moved = true;
                        gesture.setShape(null);
                        return;
                    }
                } else if (actionMasked == MotionEvent.ACTION_UP) {
                    gesture.reset();
                    return;
                }
            } else {
                PointF last = (PointF) CollectionUtils.getFromEnd(1, points);
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    gesture.start(handler.getLocalX(event), handler.getLocalY(event));
                    return;
                }
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    gesture.move(handler.getLocalX(event), handler.getLocalY(event), last);
                    return;
                }
                if (actionMasked == MotionEvent.ACTION_UP) {
                    gesture.reset();
                }
            }
        }
    }

    /**
     * Keeps the selection only while its domain matches the given one.
     */
    public final void clearIncompatibleSelection(AnnotationDomain domain) {
        if (selectedAnnotationId != 0) {
            AnnotationDomain current = this.selectionMode;
            if (!DomainMatcher.matches(domain, current)) {
                clearSelection();
            }
        }
    }

    /**
     * Renders a sharp patch of the visible part of the view while it is laid out at a size other
     * than the fitted page. The visible part is the viewport intersected with the view's bounds in
     * the parent, moved into view-local coordinates, and a new render starts only when that
     * rectangle or the view size has changed. While suspended, zoomRenderAgain remembers the
     * request; when the parent displays another page, the patch resources are dropped.
     */
    public final void updateZoomView() {
        boolean suspended = this.renderingSuspended;
        boolean waitForSide = true;
        if (suspended) {
            zoomRenderAgain = true;
            return;
        }
        ViewParent parent = getParent();
        if (parent instanceof PdfViewBase && ((PdfViewBase) parent).getDisplayedView() != this) {
            releaseRenderResources();
            return;
        }
        if (errorView != null) {
            ImageView view = zoomImageView;
            if (view != null) {
                view.setImageBitmap(null);
                zoomImageView.invalidate();
                return;
            }
        } else {
            int left = getLeft();
            int top = getTop();
            int right = getRight();
            int bottom = getBottom();
            Rect rect = new Rect(left, top, right, bottom);
            // Runs only when both width and height differ from the fitted size; otherwise the
            // patch is cleared.
            if (rect.width() != pageSize.x && rect.height() != pageSize.y) {
                int width = rect.width();
                int height = rect.height();
                Point point = new Point(width, height);
                Point viewport = viewportSize;
                int viewportWidth = viewport.x;
                int viewportHeight = viewport.y;
                Rect visible = new Rect(0, 0, viewportWidth, viewportHeight);
                if (visible.intersect(rect)) {
                    visible.offset(-rect.left, -rect.top);
                    // Example: a view at left -200, top -300, sized 2160 by 2794, in a 1080 by
                    // 1920 viewport has a visible part of 200..1280 by 300..2220 inside the view.
                    if (!visible.equals(cachedViewRect) || !point.equals(cachedViewSize)) {
                        // A running patch render is cancelled and its front buffer reused. The
                        // buffers are swapped only when none runs, so the bitmap still on screen
                        // keeps its pixels while the next patch renders.
                        BaseTask task = renderTask;
                        if (task != null) {
                            task.cancel();
                            renderTask = null;
                        } else {
                            // 交换前后缓冲位图
                            Bitmap bitmap = frontBitmap;
                            frontBitmap = backBitmap;
                            backBitmap = bitmap;
                        }
                        // The side render is waited for only when it draws into the buffer about
                        // to be used.
                        cancelSideRender(sideBitmap != frontBitmap ? false : waitForSide);
                        if (zoomImageView == null) {
                            Context ctx = context;
                            (zoomImageView = new OpaqueImageView(ctx, 0)).setScaleType(ImageView.ScaleType.MATRIX);
                            addView(zoomImageView);
                            View overlay = overlayView;
                            if (overlay != null) {
                                overlay.bringToFront();
                            }
                        }
                        int page = pageIndex;
                        long revision = 0L;
                        try {
                            AnnotationEditor editor = (AnnotationEditor) this.pdfEngine;
                            if (!editor.closed) {
                                // The structure and annotation versions are summed into a revision
                                // passed to PatchRenderTask. It is 0 when the editor is closed or
                                // throws.
                                revision = editor.pdfCore.structureVersion + editor.pdfCore.annotVersion;
                            }
                        } catch (RuntimeException e) {}
                        Bitmap bitmap = frontBitmap;
                        int fullWidth = point.x;
                        int fullHeight = point.y;
                        int patchLeft = visible.left;
                        int patchTop = visible.top;
                        int patchWidth = visible.width();
                        int patchHeight = visible.height();
                        AnnotationSession engine = this.pdfEngine;
                        BitmapRenderTask call = new BitmapRenderTask(this, engine, bitmap, page, fullWidth, fullHeight,
                                patchLeft, patchTop, patchWidth, patchHeight);
                        (renderTask = new PatchRenderTask(this, call, page, point, visible, bitmap, revision))
                                .execute(new Void[0]);
                        return;
                    }
                }
            } else {
                ImageView view = zoomImageView;
                if (view != null) {
                    view.setImageBitmap(null);
                    zoomImageView.invalidate();
                    return;
                }
            }
        }
    }

    /**
     * All or nothing: if any sample of the event is off the page, the list is emptied, so handlers
     * never see a batch with gaps.
     */
    public final ArrayList collectCompleteTouchPoints(MotionEvent event) {
        ArrayList list = collectTouchPoints(event);
        if (list.size() != event.getHistorySize() + 1) {
            list.clear();
        }
        return list;
    }

    /**
     * Acts on a tap, in view-local pixels, on one of the selection's buttons. Index 2 opens the
     * comment's menu in the comment panel, 3 deletes, 0 opens a text size slider for a text box,
     * and 1 edits through a text dialog, an image pick or a stamp color change. A tap on a button
     * returns true even when its action could not be done, and a tap elsewhere returns false.
     */
    public final boolean handleFieldTap(float x, float y) {
        if (this.selectedAnnotationId != 0 && annotationHandles != null) {
            RectF commentRect = getFieldRect(2);
            if (commentDetailHost != null && this.selectionKind == 0 && selectedAnnotationSubtype == 0
                    && commentRect != null && commentRect.contains(x, y)) {
                AnnotationActionCallback host = commentDetailHost;
                if (host != null) {
                    int annotId = this.selectedAnnotationId;
                    PdfController panel = ((ChromeLayoutManager) host).host;
                    // The menu opens only while the comment panel is the primary mode and lists
                    // this annotation.
                    if ((ReaderAction) panel.modes.primary == ReaderAction.COMMENT) {
                        CommentTool commentList = (CommentTool) ((EnumMap) panel.panelRegistry.panels).get(ReaderAction.COMMENT);
                        if (commentList != null) {
                            ViewerActionHandler adapter = commentList.host;
                            if (adapter != null) {
                                for (AnnotationSummary item : (ArrayList<AnnotationSummary>) adapter.collectAnnotations()) {
                                    if (item.id == annotId) {
                                        commentList.showAnnotationMenu(item);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                RectF deleteRect = getFieldRect(3);
                AnnotationSession engine = this.pdfEngine;
                if (deleteRect != null && deleteRect.contains(x, y)) {
                    int annotId = this.selectedAnnotationId;
                    // The selection is cleared before the delete, so no buttons point at a removed
                    // annotation.
                    clearSelection();
                    int page = pageIndex;
                    if (((AnnotationEditor) engine).deleteAnnotation(page, annotId)) {
                        requestRedraw(null);
                        return true;
                    }
                } else {
                    RectF sizeRect = getFieldRect(0);
                    if (this.selectionKind == 2 && sizeRect != null && sizeRect.contains(x, y)) {
                        int annotId = this.selectedAnnotationId;
                        if (annotId != 0 && this.selectionKind == 2 && selectedAnnotationRect != null) {
                            RectF sourceRect = new RectF(selectedAnnotationRect);
                            int page = pageIndex;
                            AnnotationEditor editor = (AnnotationEditor) engine;
                            PdfAnnot annot = editor.findAnnotInfo(page, annotId);
                            String contents = annot == null ? "" : annot.contents;
                            // The slider maps 8 to 96 points onto 0 to 88. Example: a 12-point box
                            // starts at 4.
                            int min = Math.round(8.0F);
                            int max = Math.round(96.0F);
                            Object[] formatArgs = new Object[1];
                            int[] fontSize = {Math.round(editor.getFontSize(pageIndex, annotId))};
                            RectF[] rectHolder = {new RectF(sourceRect)};
                            Context ctx;
                            Dialog dialog = new Dialog(ctx = context);
                            dialog.requestWindowFeature(1);
                            int padding = (int) (getResources().getDisplayMetrics().density * 20.0F);
                            LinearLayout layout = CollectionUtils.newLinearLayout(ctx, 1);
                            layout.setPadding(padding, padding, padding, padding);
                            layout.setBackgroundColor(Color.WHITE);
                            TextView valueText = new TextView(ctx);
                            formatArgs[0] = fontSize[0];
                            valueText.setText(ctx.getString(com.synedor.documentreader.wordoffice.R.string.chrome_text_size_value,
                                    formatArgs));
                            valueText.setTextSize(16.0F);
                            valueText.setTextColor(Color.BLACK);
                            layout.addView(valueText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            SeekBar seekBar = new SeekBar(ctx);
                            UiUtils.tintSeekBar(seekBar);
                            int range = max - min;
                            seekBar.setMax(range);
                            seekBar.setProgress(Math.max(0, Math.min(range, fontSize[0] - min)));
                            seekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this, fontSize, min, valueText,
                                    rectHolder, sourceRect, contents, annotId));
                            layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            dialog.setContentView(layout);
                            dialog.show();
                            Window window = dialog.getWindow();
                            if (window != null) {
                                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                params.copyFrom(window.getAttributes());
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                // The dialog sits at the bottom at full width.
                                params.gravity = Gravity.BOTTOM;
                                window.setAttributes(params);
                                return true;
                            }
                        }
                    } else {
                        RectF editRect = getFieldRect(1);
                        if (!isTextSelectionMode() || editRect == null || !editRect.contains(x, y)) {
                            return false;
                        }
                        int annotId = this.selectedAnnotationId;
                        if (annotId != 0) {
                            int kind = this.selectionKind;
                            if (kind == 2) {
                                showTextEditDialog(selectedAnnotationRect, annotId);
                                return true;
                            }
                            if (kind == 3) {
                                startImagePick(selectedAnnotationRect, annotId);
                                return true;
                            }
                            // Recoloring needs a valid area selection in the sign or comment
                            // domain; any other domain shows the failure toast.
                            if (kind == 1 && annotId != 0 && selectionValid) {
                                AnnotationDomain domain = this.selectionMode;
                                if (domain != AnnotationDomain.SIGN && domain != AnnotationDomain.COMMENT) {
                                    showColorChangeFailed();
                                    return true;
                                }
                                if (stampColorSheetHost != null) {
                                    GuardedExecutor dispatcher = documentMutationDispatcher;
                                    if (dispatcher != null) {
                                        int page = pageIndex;
                                        // A new session for this lookup. showStampColorSheet
                                        // applies the result only if this session is still current
                                        // then.
                                        long sessionId = stampRevision + 1L;
                                        stampRevision = sessionId;
                                        if (!dispatcher.submit(new ImageInsertTask(this, page, annotId),
                                                result -> showStampColorSheet(this, sessionId, page, annotId, domain,
                                                (Result) result)) && stampRevision == sessionId) {
                                            showColorChangeFailed();
                                            return true;
                                        }
                                        return true;
                                    }
                                }
                                showColorChangeFailed();
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Ends the current stamp color session by bumping stampRevision and hides the sheet. An open
     * sheet is dismissed only if its pending request belongs to the session being ended, and a
     * revision of 0 skips that check.
     */
    public final void cancelStampRequest() {
        long sessionId = stampRevision;
        stampRevision = 1L + sessionId;
        setStampColorSheetVisible(false);
        if (sessionId > 0L) {
            StampSheetHost host = stampColorSheetHost;
            if (host != null) {
                BlockActions actions = ((ChromeLayoutManager) host).host.blockActions;
                CommentTextCallback active = (CommentTextCallback) actions.pendingComment;
                if (active != null && active.sessionId == sessionId) {
                    actions.dismiss();
                }
            }
        }
    }
}
