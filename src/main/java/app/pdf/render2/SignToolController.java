/*
 * Runs the sign tool inside the PDF viewer. attach sets up storage under the app's files
 * directory, switches the document view to the SIGN annotation domain and shows a SignPadView;
 * detach undoes this and drops its references. showSheet lists the saved PNGs of a kind and shows
 * them as a FileHandler in a bottom sheet: it opens the sheet through SheetFactory once, then only
 * swaps the frame. beginPlacement fills AnnotationUtils' static state and shows a SignPlaceBar,
 * and onBackPressed closes the sheet first, then the placement.
 */
package app.pdf.render2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.comment.DeferredAction;

import annotation.AnnotationDomain;

import chrome.BottomSheetPanel;
import chrome.SignPlaceBar;
import chrome.ViewAnimUtils;

import dispatch.HideLoadingRunnable;
import dispatch.ToolController;
import app.dispatch.ReaderAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.pdf.render.AnnotationTool;
import app.pdf.render.AnnotationUtils;
import app.pdf.render.PdfViewBase;
import app.pdf.render.ViewerActionHandler;

import app.sheet.SheetFactory;

import ui.InputViewHost;
import ui.DeferredStep;

public final class SignToolController implements ToolController, SignPadListener {
    public ViewerActionHandler handler;
    public ViewGroup overlay;
    public SignPadView toolView;
    public SignPlaceBar placeBar;
    public SheetFactory sheets;
    public BottomSheetPanel frameView;
    public FileHandler frame;
    public CallbackHolder storage;
    /**
     * ToolClickListener's cancel path restores this value onto the SignPadView.
     */
    public int tool;
    /**
     * Incremented each time a sheet is opened and on detach. Each new sheet's DeferredAction
     * receives the value current at that moment.
     */
    public long sheetToken;
    /**
     * True while this controller has turned off the document view's annotation context menu, so
     * detach turns it back on only once.
     */
    public boolean menuSuppressed;
    
    /**
     * Does nothing unless both handler and overlay are set, which holds between attach and detach.
     * AnnotationUtils is reset before the new bitmap, anchor, SIGN mode and pending DeferredStep
     * of kind 2 are written, so nothing from an earlier placement is left behind.
     */
    public static void beginPlacement(final SignToolController controller, final Bitmap bitmap, final float x, final float y, final int messageRes) {
        final ViewerActionHandler handler = controller.handler;
        if (handler != null) {
            if (controller.overlay != null) {
                final DeferredStep pendingStep = new DeferredStep(controller, 2);
                AnnotationUtils.reset();
                AnnotationUtils.active = true;
                AnnotationUtils.snapshot = bitmap;
                AnnotationUtils.anchorX = x;
                AnnotationUtils.anchorY = y;
                AnnotationUtils.toolMode = AnnotationDomain.SIGN;
                AnnotationUtils.pendingAction = pendingStep;
                handler.activity.setToolMode(AnnotationTool.VirtualSignature);
                // Any earlier bar is removed first, so a new call replaces the bar instead of
                // stacking a second one.
                controller.removePlaceBar();
                (controller.placeBar = new SignPlaceBar(controller.overlay.getContext())).setText(controller.overlay.getContext().getString(messageRes));
                controller.placeBar.setListener(new InputViewHost(controller));
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                final ViewGroup overlay = controller.overlay;
                int round;
                if (overlay == null) {
                    round = 0;
                }
                else {
                    // The top margin is 14 dp at the display density. For example, at density 2.75
                    // it is round(38.5) = 39 px.
                    round = Math.round(14.0f * overlay.getResources().getDisplayMetrics().density);
                }
                layoutParams.topMargin = round;
                controller.overlay.addView(controller.placeBar, layoutParams);
                ViewAnimUtils.fadeIn(controller.placeBar);
            }
        }
    }
    
    /**
     * The field is cleared even when there is no overlay, so a later call finds no bar and does
     * nothing.
     */
    public final void removePlaceBar() {
        final SignPlaceBar placeBar = this.placeBar;
        if (placeBar != null) {
            final ViewGroup overlay = this.overlay;
            if (overlay != null) {
                overlay.removeView(placeBar);
            }
        }
        this.placeBar = null;
    }
    
    /**
     * title, x, y and messageRes are not used for the listing. They travel in the FileRequest so a
     * picked file can later be placed with them.
     */
    public final void showSheet(final String title, final String kind, final float x, final float y, final int messageRes) {
        final ViewGroup overlay = this.overlay;
        if (overlay != null) {
            final Context context = overlay.getContext();
            final CallbackHolder storage;
            File[] files;
            // A missing storage, a null from ensureSubdir, a null listing and a SecurityException
            // all end in an empty array, so the sheet still opens, showing no files.
            if ((storage = this.storage) != null) {
                final File folder = storage.ensureSubdir(kind, false);
                File[] listFiles;
                if (folder != null) {
                    try {
                        listFiles = folder.listFiles();
                    }
                    catch (SecurityException ex) {
                        listFiles = null;
                    }
                }
                else {
                    listFiles = null;
                }
                if (listFiles == null) {
                    files = new File[0];
                }
                else {
                    final ArrayList<File> matches = new ArrayList<File>();
                    for (int length = listFiles.length, i = 0; i < length; ++i) {
                        final File file = listFiles[i];
                        // Only entries accepted by CallbackHolder.isRegularPng are kept.
                        if (CallbackHolder.isRegularPng(folder, file)) {
                            matches.add(file);
                        }
                    }
                    files = matches.toArray(new File[0]);
                    Arrays.sort(files, new androidx.viewpager.widget.SortComparator(9));
                }
            }
            else {
                files = new File[0];
            }
            // The boolean is true only for the kind "initials".
            final FileHandler frame = new FileHandler(context, title, files, "initials".equals(kind), new FileRequest(this, x, y, messageRes, kind, title, context));
            this.frame = frame;
            final BottomSheetPanel frameView = this.frameView;
            // On the first call the annotation context menu is suppressed once and the sheet is
            // shown. While a sheet exists, later calls only replace its frame, and the earlier
            // DeferredAction and token stay in use. Without a SheetFactory the frame is stored but
            // not shown.
            if (frameView == null) {
                if (this.sheets != null) {
                    if (!this.menuSuppressed) {
                        final ViewerActionHandler handler = this.handler;
                        if (handler != null) {
                            this.menuSuppressed = true;
                            final PdfViewBase pdfView = handler.activity.docView;
                            if (pdfView != null) {
                                pdfView.setAnnotationContextMenuSuppressed(true);
                            }
                        }
                    }
                    // The pre-increment hands the new token value to this sheet's DeferredAction.
                    this.frameView = this.sheets.show(frame, new DeferredAction(this, ++this.sheetToken, 1));
                }
            }
            else {
                frameView.setFrame(frame);
            }
        }
    }
    
    /**
     * Back is handled in order. An open sheet is sent to state 1. Otherwise a pending placement is
     * cancelled: the tool is reset, the bar removed and the pad's active tool set to -1. With
     * neither, it returns false so the caller handles back.
     */
    @Override
    public final boolean onBackPressed() {
        final BottomSheetPanel frameView = this.frameView;
        if (frameView != null) {
            frameView.setState(1);
            return true;
        }
        if (this.placeBar != null) {
            final ViewerActionHandler handler = this.handler;
            if (handler != null) {
                handler.resetAnnotationTool();
            }
            this.removePlaceBar();
            final SignPadView toolView = this.toolView;
            if (toolView != null) {
                toolView.setActiveTool(-1);
            }
            return true;
        }
        return false;
    }
    
    /** The sign tool keeps no unsent work (a placement is written by the page), so it finishes at once. */
    @Override
    public final void finishWhenIdle(final HideLoadingRunnable callback) {
        // Reports completion with true straight away, without waiting.
        callback.complete(true);
    }

    /**
     * The tool reset, sheet close and menu restore run first, while handler and frameView are
     * still set. Only then are views removed and every reference nulled, leaving the fields as
     * attach expects to fill them.
     */
    @Override
    public final void detach(final ViewGroup viewGroup, final ViewGroup viewGroup2) {
        final ViewerActionHandler handler = this.handler;
        if (handler != null) {
            handler.resetAnnotationTool();
        }
        final BottomSheetPanel frameView = this.frameView;
        if (frameView != null) {
            frameView.setState(1);
        }
        if (this.menuSuppressed) {
            this.menuSuppressed = false;
            final ViewerActionHandler handler2 = this.handler;
            if (handler2 != null) {
                final PdfViewBase pdfView = handler2.activity.docView;
                if (pdfView != null) {
                    pdfView.setAnnotationContextMenuSuppressed(false);
                }
            }
        }
        // After this increment, any DeferredAction holding an earlier token no longer matches
        // sheetToken.
        ++this.sheetToken;
        this.frameView = null;
        this.frame = null;
        this.removePlaceBar();
        this.storage = null;
        viewGroup.removeAllViews();
        viewGroup2.removeAllViews();
        this.overlay = null;
        this.sheets = null;
        this.handler = null;
        this.toolView = null;
    }
    
    /**
     * Both view groups are emptied before the pad is added, so the pad is the only child of
     * viewGroup and the overlay stays empty until a place bar is shown. Annotations are opened
     * before the document view is switched to the SIGN domain.
     */
    @Override
    public final void attach(final ViewerActionHandler handler, final ViewGroup overlay, final ViewGroup viewGroup, final SheetFactory sheets) {
        this.handler = handler;
        this.overlay = overlay;
        this.sheets = sheets;
        final File filesDir = viewGroup.getContext().getFilesDir();
        final CallbackHolder storage = new CallbackHolder(0);
        storage.target = filesDir;
        this.storage = storage;
        overlay.removeAllViews();
        viewGroup.removeAllViews();
        handler.openAnnotations();
        final PdfViewBase pdfView = handler.activity.docView;
        if (pdfView != null) {
            pdfView.setAnnotationDomain(AnnotationDomain.SIGN);
        }
        ViewerActionHandler.setSignatureFolder("signatures");
        final Context context = viewGroup.getContext();
        (this.toolView = new SignPadView(context)).setListener(this);
        viewGroup.addView(this.toolView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewAnimUtils.fadeIn(this.toolView);
    }
    
    @Override
    public final ReaderAction mode() {
        return ReaderAction.SIGN;
    }
}
