/*
 * Drives a viewer's comment mode: attach builds a three-tool toolbar, detach tears everything
 * down, and in between the class manages primary and secondary bottom-sheet popups, a placement
 * hint bar and one pending annotation text edit. Popups come from the sheet factory with a
 * DeferredAction stamped with the current generation, whose dismissal handler calls
 * completePending to run any queued action and, for result 1, reset the tool. The edit is
 * identified by pageIndex, objectId and sessionId, objectId 0 meaning none; dispatchTextRequest
 * submits it and CommentTextCallback clears it.
 */
package app.comment;

import app.pdf.storage.TaggedHolder;
import app.dispatch.AnnotationSummary;
import dispatch.HideLoadingRunnable;
import app.dispatch.ReaderAction;
import dispatch.ToolController;
import app.editor.GuardedExecutor;
import app.support2.MultiRoleHandler;
import app.sheet.SheetFactory;
import app.pdf.render.PdfViewBase;
import app.pdf.render.AnnotationSession;
import app.pdf.render.ViewerActionHandler;
import requests.AnnotationQuery;
import app.support.MultiTaskHelper;
import tasks.TextUpdateTask;

import chrome.BottomSheetPanel;
import chrome.BaseDialog;
import chrome.SignPlaceBar;
import chrome.ViewAnimUtils;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import annotation.AnnotationDomain;
import android.view.Gravity;
import android.widget.LinearLayout;

public final class CommentTool implements ToolController, CommentToolbarListener {
    public CommentSheet pendingMenu;
    public AnnotationToolbar toolbar;
    public ViewerActionHandler host;
    public ViewGroup container;
    public SheetFactory annotationProvider;
    public BottomSheetPanel primaryPopup;
    public BottomSheetPanel secondaryPopup;
    public SignPlaceBar notePopup;
    public BaseDialog currentFrame;
    public Runnable pendingAction;
    public int pendingMode;
    public boolean menuSuppressed;
    /**
     * Incremented by openPopup and detach; a DeferredAction only acts while its token equals this
     * value, so dismissals from replaced or detached popups are ignored.
     */
    public long generation;
    /**
     * Incremented whenever the shown frame changes or is dropped; isCurrent compares it with the
     * id a caller got earlier.
     */
    public long frameCounter;
    /**
     * Caller waiting in finishWhenIdle; completed with false when the edit cannot be submitted or
     * the tool detaches.
     */
    public HideLoadingRunnable pendingCallback;
    public int pageIndex;
    public int objectId;
    public long sessionId;
    /**
     * True from submission of the edit until its callback or a failed submission; while true,
     * dispatchTextRequest does not submit again.
     */
    public boolean inProgress;
    public long lastRequest;

    public final void clearActiveTool() {
        if (this.toolbar != null) {
            this.toolbar.setActiveTool(null);
        }
    }

    /**
     * Action and mode are stored first so completePending can use them when the popup reports its
     * dismissal, and the secondary popup is closed in preference to the primary. With no popup the
     * close steps run at once: mode 1 lifts menu suppression, resets the host tool, removes the
     * hint and clears the toolbar selection, then the action runs.
     */
    public final void dismissWith(int mode, Runnable action) {
        this.pendingAction = action;
        this.pendingMode = mode;
        BottomSheetPanel popup = this.secondaryPopup;
        if (popup != null) {
            popup.setState(mode);
            return;
        }
        BottomSheetPanel popup2 = this.primaryPopup;
        if (popup2 != null) {
            popup2.setState(mode);
            return;
        }
        this.pendingAction = null;
        this.pendingMode = 0;
        if (mode == 1) {
            clearMenuSuppression();
            ViewerActionHandler host = this.host;
            if (host != null) {
                host.resetAnnotationTool();
            }
            removeNotePopup();
            clearActiveTool();
        }
        if (action != null) {
            action.run();
        }
    }

    public final void removeNotePopup() {
        if (this.notePopup != null && this.container != null) {
            this.container.removeView(this.notePopup);
        }
        this.notePopup = null;
    }

    @Override
    public final boolean onBackPressed() {
        BottomSheetPanel popup = this.secondaryPopup;
        if (popup != null) {
            // With a secondary popup shown, back is consumed exactly when its close action says
            // so, and the primary popup is left alone.
            return popup.runCloseAction();
        }
        BottomSheetPanel popup2 = this.primaryPopup;
        if (popup2 != null) {
            if (popup2.runCloseAction()) {
                return true;
            }
            // If the primary popup's own close action did not handle back, the popup is closed
            // with state 1, the mode dismissWith uses for a full close.
            this.primaryPopup.setState(1);
            return true;
        }
        // Returns false when no popup or hint is shown, leaving the press unhandled.
        if (this.notePopup == null) {
            return false;
        }
        ViewerActionHandler host = this.host;
        if (host != null) {
            host.resetAnnotationTool();
        }
        removeNotePopup();
        clearActiveTool();
        return true;
    }

    @Override
    public final void detach(ViewGroup toolbarRoot, ViewGroup contentRoot) {
        // The waiting callback fails first, then generation and frameCounter move on and the popup
        // fields are cleared, so dismissals from the popups closed below are ignored by their
        // DeferredAction.
        HideLoadingRunnable callback = this.pendingCallback;
        this.pendingCallback = null;
        if (callback != null) {
            callback.complete(false);
        }
        this.pendingAction = null;
        this.pendingMode = 0;
        this.generation++;
        this.currentFrame = null;
        this.frameCounter++;
        BottomSheetPanel primary = this.primaryPopup;
        BottomSheetPanel secondary = this.secondaryPopup;
        this.primaryPopup = null;
        this.secondaryPopup = null;
        this.pendingMenu = null;
        ViewerActionHandler host = this.host;
        if (host != null) {
            host.resetAnnotationTool();
        }
        if (primary != null) {
            primary.setState(1);
        }
        if (secondary != null) {
            secondary.setState(1);
        }
        // Called while host is still set, so an edit not yet sent is still submitted before the
        // references are dropped.
        dispatchTextRequest();
        clearMenuSuppression();
        removeNotePopup();
        toolbarRoot.removeAllViews();
        contentRoot.removeAllViews();
        this.container = null;
        this.annotationProvider = null;
        this.host = null;
        this.toolbar = null;
    }

    @Override
    public final void finishWhenIdle(HideLoadingRunnable callback) {
        // No pending edit, so the caller can proceed at once with true.
        if (this.objectId == 0) {
            callback.complete(true);
            return;
        }
        // While another callback is waiting, this one is neither stored nor completed.
        if (this.pendingCallback != null) {
            return;
        }
        this.pendingCallback = callback;
        // With no popup open and no close under way the edit is submitted now, and a failed
        // submission completes the callback with false; otherwise the popups are closed first and
        // CommentActions kind 0 repeats these steps afterwards.
        if (this.secondaryPopup == null && this.primaryPopup == null && this.pendingMode == 0) {
            if (dispatchTextRequest()) {
                return;
            }
            HideLoadingRunnable pending = this.pendingCallback;
            this.pendingCallback = null;
            if (pending != null) {
                pending.complete(false);
                return;
            }
            return;
        }
        dismissWith(1, new CommentActions(this, 0));
    }

    @Override
    public final void attach(ViewerActionHandler handler, ViewGroup contentRoot, ViewGroup toolbarRoot, SheetFactory provider) {
        this.host = handler;
        this.container = contentRoot;
        this.annotationProvider = provider;
        contentRoot.removeAllViews();
        toolbarRoot.removeAllViews();
        handler.openAnnotations();
        PdfViewBase pdfView = handler.activity.docView;
        if (pdfView != null) {
            pdfView.setAnnotationDomain(AnnotationDomain.COMMENT);
        }
        AnnotationToolbar bar = new AnnotationToolbar(toolbarRoot.getContext(), null);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        bar.addTool(AnnotationTool.COMMENTS, R.drawable.chrome_ic_comment, R.string.chrome_comment_tool_comments);
        bar.addTool(AnnotationTool.NOTE, R.drawable.chrome_ic_sticky, R.string.chrome_comment_sticky_note);
        bar.addTool(AnnotationTool.STAMP, R.drawable.chrome_ic_stamp, R.string.chrome_comment_stamp);
        this.toolbar = bar;
        bar.setListener(this);
        this.toolbar.setActiveTool(null);
        toolbarRoot.addView(this.toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewAnimUtils.fadeIn(this.toolbar);
    }

    /**
     * A stored pendingMode overrides the reported result, e.g. pendingMode 1 with result 2 is
     * handled as 1. Menu suppression is lifted unless an action is queued with result 2, result 1
     * also resets the host tool, hint and toolbar selection, the queued action runs last, and the
     * return value tells whether there was one.
     */
    public final boolean completePending(int result) {
        Runnable action = this.pendingAction;
        int mode = this.pendingMode;
        if (mode != 0) {
            result = mode;
        }
        this.pendingAction = null;
        this.pendingMode = 0;
        if (action == null || result != 2) {
            clearMenuSuppression();
            if (result == 1) {
                ViewerActionHandler host = this.host;
                if (host != null) {
                    host.resetAnnotationTool();
                }
                removeNotePopup();
                clearActiveTool();
            }
        }
        if (action != null) {
            action.run();
        }
        return action != null;
    }

    @Override
    public final ReaderAction mode() {
        return ReaderAction.COMMENT;
    }

    /**
     * Lets delayed work check that the popup and frame it captured are still shown: the tool must
     * be attached, the popup must be the attached primary popup, and frame and frameId must match
     * the latest openPopup or setCurrentFrame.
     */
    public final boolean isCurrent(BottomSheetPanel popup, CommentSheet popupMenu, long frameId) {
        return this.host != null
                && this.container != null
                && this.primaryPopup == popup
                && popup != null
                && popup.isAttachedToWindow()
                && this.currentFrame == popupMenu
                && this.frameCounter == frameId;
    }

    public final void clearMenuSuppression() {
        // Does nothing unless openPopup turned suppression on; the flag is cleared even when no
        // document view exists.
        if (!this.menuSuppressed) {
            return;
        }
        this.menuSuppressed = false;
        ViewerActionHandler host = this.host;
        if (host != null && host.activity.docView != null) {
            host.activity.docView.setAnnotationContextMenuSuppressed(false);
        }
    }

    /**
     * Returns the new frame id, e.g. counter 4 becomes 5 and 5 is returned; without a primary
     * popup nothing changes and -1 is returned.
     */
    public final long setCurrentFrame(BaseDialog root) {
        BottomSheetPanel popup = this.primaryPopup;
        if (popup != null) {
            this.currentFrame = root;
            long frameId = ++this.frameCounter;
            popup.setFrame(root);
            return frameId;
        }
        return -1L;
    }

    public final void showNoteHint(int messageResId) {
        if (this.container == null) {
            return;
        }
        removeNotePopup();
        SignPlaceBar bar = new SignPlaceBar(this.container.getContext());
        this.notePopup = bar;
        bar.setText(this.container.getContext().getString(messageResId));
        this.notePopup.setListener(new MultiTaskHelper(this, 9));
        // The 14dp margin is 28px at density 2.0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = Math.round(this.container.getResources().getDisplayMetrics().density * 14.0f);
        this.container.addView(this.notePopup, params);
        ViewAnimUtils.fadeIn(this.notePopup);
    }

    public final void openPopup(BaseDialog root) {
        if (this.annotationProvider == null) {
            return;
        }
        // The flag keeps suppression from being turned on twice and lets clearMenuSuppression undo
        // it once.
        if (!this.menuSuppressed && this.host != null) {
            this.menuSuppressed = true;
            PdfViewBase pdfView = this.host.activity.docView;
            if (pdfView != null) {
                pdfView.setAnnotationContextMenuSuppressed(true);
            }
        }
        // generation is bumped before show() so the DeferredAction carries the new value and only
        // this popup's dismissal clears the popup fields.
        this.generation++;
        this.primaryPopup = this.annotationProvider
                .show(root, new DeferredAction(this, this.generation, 0));
        this.currentFrame = root;
        this.frameCounter++;
    }

    public final void showCommentMenu() {
        if (this.container == null || this.host == null) {
            return;
        }
        CommentSheet menu = new CommentSheet(
                this.container.getContext(),
                this.host.collectAnnotations(),
                new TaggedHolder(this, 8));
        this.pendingMenu = menu;
        // An open primary popup is reused by swapping its frame; otherwise a new popup is opened
        // with this menu.
        if (this.primaryPopup == null) {
            openPopup(menu);
        } else {
            setCurrentFrame(menu);
        }
    }

    public final void showAnnotationMenu(AnnotationSummary selected) {
        if (this.host == null || this.container == null || this.annotationProvider == null) {
            return;
        }
        ArrayList<AnnotationSummary> pageItems = new ArrayList<>();
        AnnotationSummary pageSelection = selected;
        // One pass collects every item whose parentId is the selected id and swaps in the item
        // with the same id from the fresh list; if none has that id, the passed summary is used.
        for (Object element : this.host.collectAnnotations()) {
            AnnotationSummary item = (AnnotationSummary) element;
            if (item.parentId == selected.id) {
                pageItems.add(item);
            } else if (item.id == selected.id) {
                pageSelection = item;
            }
        }
        CommentSheet menu = new CommentSheet(
                this.container.getContext(),
                pageSelection,
                pageItems,
                new MultiRoleHandler(this, false, selected, 8));
        if (this.primaryPopup == null) {
            openPopup(menu);
        } else {
            setCurrentFrame(menu);
        }
    }

    public final boolean matchesRequest(int page, int id, long session) {
        return this.pageIndex == page && this.objectId == id && this.sessionId == session;
    }

    public final boolean dispatchTextRequest() {
        // Returns without submitting: false when no edit is pending or the host is gone, true when
        // the edit is already in flight. E.g. objectId 5 with inProgress true gives true; objectId
        // 5, inProgress false and no host gives false.
        if (this.objectId == 0 || this.inProgress || this.host == null) {
            return this.objectId != 0 && this.inProgress;
        }
        int page = this.pageIndex;
        int id = this.objectId;
        long session = this.sessionId;
        this.inProgress = true;
        CommentTextCallback callback = new CommentTextCallback(this, page, id, session);
        DocumentActivity activity = this.host.activity;
        AnnotationSession document = activity.document;
        GuardedExecutor editSession;
        boolean submitted;
        // the text update only runs when the activity has both a document and an edit session
        if (document != null && (editSession = activity.editExecutor) != null) {
            kotlinx.coroutines.tasks.a_2 lookup = new kotlinx.coroutines.tasks.a_2(document, 7);
            TextUpdateTask update = new TextUpdateTask(activity, document, page, callback, 1);
            submitted = editSession.submit(
                    new AnnotationQuery(lookup, page, id),
                    new kotlinx.coroutines.tasks.a_2(update, 18));
        } else {
            submitted = false;
        }
        // A failed submission clears inProgress only if the request is unchanged, so a request
        // replaced meanwhile keeps its state.
        if (!submitted && matchesRequest(page, id, session)) {
            this.inProgress = false;
        }
        return submitted;
    }
}
