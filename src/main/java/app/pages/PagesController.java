/*
 * Drives the viewer's pages mode: attach builds a thumbnail strip inside a sheet and a five-button
 * toolbar, and the PagesListener callbacks turn taps into rotations, duplications, inserts,
 * reorders and a delete confirmation on the ViewerActionHandler. Edits made through the page edit
 * history either push an undo entry and commit, or cancel when the input is out of range. After
 * each successful change, refresh recounts the pages, clamps the current page and rebuilds the
 * thumbnail adapter. Calls must follow attach; detach ends the mode.
 */
package app.pages;

import app.back.TaskRunner;
import app.dispatch.ChromePanel;
import app.dispatch.CallbackDispatcher;
import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.history.PageEditAction;
import app.history.PageReorderAction;
import app.pagenav.PageNavigator;
import app.sheet.SheetFactory;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;
import app.pdf.render.ViewerActionHandler;
import app.support.MultiTaskHelper;
import app.editor.state.HistoryStack;
import app.util3.CollectionUtils;
import app.util.TypedHolder;
import actions.IndexedAction;
import document.scanner.util.ScannerUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import chrome.ActionItem;
import chrome.BottomSheetPanel;
import chrome.MessageDialog;
import chrome.OptionRow;
import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Pages mode: links the thumbnail strip and the action toolbar to the viewer's page edits. Every
 * field is null until attach and is cleared again by detach, so each handler checks the fields it
 * needs first.
 */
public final class PagesController implements ChromePanel, PagesListener {

    /**
     * Strip shown in the sheet; refresh writes its page count, selection, status text and adapter
     * items.
     */
    public PagesSheet thumbnailStrip;
    /**
     * Toolbar holding the five action buttons; refresh pushes the current page index into it.
     */
    public PagesSheetSelector toolbar;

    /**
     * Sheet returned by the factory in attach; handlers swap its frame between the strip and the
     * insert picker, and detach dismisses it.
     */
    public BottomSheetPanel frameHost;
    /**
     * Viewer whose activity owns the document, the current page and the page edit history.
     */
    public ViewerActionHandler editor;
    public PdfController host;

    /**
     * Inserts a page at pageIndex, as a copy or as a blank edit, and on success refreshes and puts
     * the thumbnail strip back into the sheet. The duplicate path delegates entirely to
     * duplicatePage and logs nothing here; the blank path logs its result as "insert". Does
     * nothing when the controller has no editor.
     */
    public static void insertPage(PagesController controller, int pageIndex, boolean duplicate) {
        ViewerActionHandler handler = controller.editor;
        if (handler != null) {
            boolean inserted;
            if (duplicate) {
                inserted = handler.duplicatePage(pageIndex);
            } else {
                HistoryStack edits = handler.activity.pageEditHistory;
                // The index must be non-negative and accepted by the navigator's canRenderPage;
                // otherwise the pending edit is cancelled and nothing is pushed.
                if (pageIndex >= 0 && ((PageNavigator) edits.primary).canRenderPage(pageIndex)) {
                    HistoryStack history = (HistoryStack) edits.secondary;
                    if (pageIndex >= 0) {
                        // Records the edit at pageIndex with count 1 on the secondary history
                        // before the commit.
                        history.push(new PageEditAction(pageIndex, 1, (byte) 0));
                    }
                    // Commits the reference one past the index, e.g. 3 when inserting at index 2.
                    edits.commitPageReference(pageIndex + 1);
                    inserted = true;
                } else {
                    edits.cancel();
                    inserted = false;
                }
                ViewerActionHandler.logPageResult("insert", inserted);
            }
            if (inserted) {
                // refresh runs before the frame swap, so the strip is already rebuilt when it is
                // set back as the frame.
                controller.refresh();
                BottomSheetPanel panel = controller.frameHost;
                if (panel != null) {
                    PagesSheet strip = controller.thumbnailStrip;
                    if (strip != null) {
                        panel.setFrame(strip);
                    }
                }
            }
        }
    }

    /**
     * Requires host to be a ViewerActionHandler and sheets a SheetFactory; other types fail the
     * cast. Both host views are emptied before the strip and toolbar are added, so a repeated
     * attach does not stack views.
     */
    @Override
    public void attach(Object host, ViewGroup thumbnailHost, ViewGroup toolbarHost, Object sheets) {
        ViewerActionHandler viewer = (ViewerActionHandler) host;
        SheetFactory panelFactory = (SheetFactory) sheets;
        editor = viewer;
        ViewerActionHandler.logAction("pdf_pages", "open");
        // Undone in detach.
        viewer.activity.setPageEditMode(true);
        thumbnailHost.removeAllViews();
        toolbarHost.removeAllViews();

        // The strip gets this controller as listener and a thumbnail source over the viewer; show
        // returns the sheet kept in frameHost.
        thumbnailStrip = new PagesSheet(thumbnailHost.getContext());
        thumbnailStrip.setListener(this);
        thumbnailStrip.setThumbnailSource(new MultiTaskHelper(viewer, 19));
        frameHost = panelFactory.show(thumbnailStrip, new CallbackDispatcher(19, this, thumbnailStrip));

        PagesSheetSelector selector = new PagesSheetSelector(toolbarHost.getContext());
        selector.setActionListener(selector);
        // Button ids 1 to 5 go with rotate left, rotate right, insert, duplicate and delete by
        // their icons and labels; only delete passes the extra true and null arguments.
        selector.addActionButton(new ActionItem(
                1,
                R.drawable.chrome_ic_rotate_ccw,
                R.string.chrome_pages_rotate_left));
        selector.addActionButton(new ActionItem(
                2,
                R.drawable.chrome_ic_rotate_cw,
                R.string.chrome_pages_rotate_right));
        selector.addActionButton(new ActionItem(
                3,
                R.drawable.chrome_ic_plus,
                R.string.chrome_pages_insert));
        selector.addActionButton(new ActionItem(
                4,
                R.drawable.chrome_ic_duplicate,
                R.string.chrome_pages_duplicate));
        selector.addActionButton(new ActionItem(
                5,
                R.drawable.chrome_ic_delete,
                R.string.chrome_pages_delete,
                true,
                null));
        toolbar = selector;
        selector.setListener(this);
        toolbarHost.addView(toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fills the strip and toolbar at once, so the first frame shows the real page count and
        // selection.
        refresh();
    }

    @Override
    public void detach(ViewGroup thumbnailHost, ViewGroup toolbarHost) {
        thumbnailHost.removeAllViews();
        toolbarHost.removeAllViews();
        // Chrome is detached only if attach set an editor. Nulling the fields afterwards turns
        // later callbacks into no-ops.
        if (editor != null) editor.activity.setPageEditMode(false);
        // The thumbnails' docked sheet leaves with the mode (reason 2: its work is done).
        if (frameHost != null) frameHost.dismiss(2);
        frameHost = null;
        thumbnailStrip = null;
        toolbar = null;
        editor = null;
    }

    /**
     * Returns false while detached so the caller handles back itself; otherwise consumes the press
     * by setting the sheet to state 1.
     */
    @Override
    public boolean handleBack() {
        if (frameHost == null) return false;
        frameHost.setState(1);
        return true;
    }

    /**
     * refresh is called even without an editor; it returns early in that case.
     */
    @Override
    public void onPageSelected(int pageIndex) {
        if (editor != null) editor.goToPage(pageIndex);
        refresh();
    }

    /**
     * Rotates by +90 degrees and refreshes only when rotatePage reports success; onPageInserted
     * does the same with -90.
     */
    @Override
    public void onPageMoved(int pageIndex) {
        if (editor != null && editor.rotatePage(pageIndex, 90)) refresh();
    }

    @Override
    public void onPageDuplicated(int pageIndex) {
        if (editor != null && editor.duplicatePage(pageIndex)) refresh();
    }

    /**
     * Opens a picker in the sheet offering a blank page or a copy of pageIndex. Both rows share
     * one TypedHolder for this page and differ only in the 0 or 1 passed to their click listener.
     * The picker replaces the strip as the sheet's frame; insertPage puts the strip back after a
     * successful insert.
     */
    @Override
    public void onPageRemoved(int pageIndex) {
        if (editor == null || thumbnailStrip == null || frameHost == null) return;
        Context ctx = thumbnailStrip.getContext();
        TypedHolder action = new TypedHolder(this, pageIndex, 7);
        // Titles show one-based numbers, e.g. pageIndex 0 reads as page 1.
        PagesSheetBase picker = new PagesSheetBase(
                ctx,
                ctx.getString(R.string.chrome_pages_insert_title),
                ctx.getString(R.string.chrome_pages_insert_after_page, pageIndex + 1)
        );
        ViewGroup options = CollectionUtils.createColumn(ctx, 1);
        View blank = new OptionRow(ctx,
                ctx.getString(R.string.chrome_pages_insert_blank),
                ctx.getString(R.string.chrome_pages_insert_blank_description),
                R.drawable.chrome_ic_plus);
        blank.setOnClickListener(new PageActionClickListener(action, 0));
        options.addView(blank, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View duplicate = new OptionRow(ctx,
                ctx.getString(R.string.chrome_pages_insert_duplicate_page, pageIndex + 1),
                ctx.getString(R.string.chrome_pages_insert_duplicate_description),
                R.drawable.chrome_ic_duplicate);
        duplicate.setOnClickListener(new PageActionClickListener(action, 1));
        LinearLayout.LayoutParams duplicateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the second row gets a 10 dp top margin, spacing it from the first.
        duplicateParams.topMargin = UiUtils.dpToPx(picker.getContext(), 10.0f);
        options.addView(duplicate, duplicateParams);
        picker.content.addView(options, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        picker.setBackAction(new TaskRunner(this, 19));
        frameHost.setFrame(picker);
    }

    @Override
    public void onPageInserted(int pageIndex) {
        if (editor != null && editor.rotatePage(pageIndex, -90)) refresh();
    }

    /**
     * Shows a delete confirmation only when pageIndex lies in 0..pageCount-1 and more than one
     * page exists; the dialog's primary action carries this controller and the index. A single
     * page is refused with a toast, e.g. pageCount 1 and pageIndex 0. A negative count or an
     * out-of-range index cancels the pending edit.
     */
    @Override
    public void onPageDeleted(int pageIndex) {
        if (editor != null && thumbnailStrip != null) {
            HistoryStack edits = editor.activity.pageEditHistory;
            PageNavigator callback = (PageNavigator) edits.primary;
            int pageCount = callback.getPageCount();
            if (pageCount < 0) {
                edits.cancel();
            } else if (pageIndex >= 0 && pageIndex < pageCount) {
                if (pageCount > 1) {
                    MessageDialog dialog = new MessageDialog(
                            thumbnailStrip.getContext(),
                            thumbnailStrip.getContext().getString(R.string.chrome_pages_delete_title, pageIndex + 1),
                            thumbnailStrip.getContext().getString(R.string.chrome_pages_delete_message));
                    dialog.setSecondaryAction(null, thumbnailStrip.getContext().getString(R.string.chrome_cancel));
                    dialog.setPrimaryAction(
                            thumbnailStrip.getContext().getString(R.string.chrome_pages_delete),
                            true,
                            new IndexedAction(7, this, pageIndex));
                    dialog.show();
                    // Skips refresh because nothing has been deleted yet.
                    return;
                }
                Toast.makeText(callback.activity, R.string.chrome_pages_delete_only_page_rejected, Toast.LENGTH_SHORT).show();
            } else {
                edits.cancel();
            }
        }
        // Every other path, including the refused single page, refreshes the strip.
        refresh();
    }

    /**
     * Moves the page at fromIndex to toIndex by building a new order from an identity of
     * pageCount, applying it to the PDF core and, on success, pushing an undo entry and committing
     * toIndex.
     */
    @Override
    public void onPagesReordered(int fromIndex, int toIndex, int[] order) {
        if (editor == null) return;
        HistoryStack edits = editor.activity.pageEditHistory;
        PageNavigator callback = (PageNavigator) edits.primary;
        int pageCount = callback.getPageCount();
        boolean changed = false;
        int[] inverseOrder = null;
        int[] nextOrder;
        // Both indices must lie in 0..pageCount-1; otherwise the pending edit is cancelled.
        if (pageCount > 0 && fromIndex >= 0 && fromIndex < pageCount && toIndex >= 0 && toIndex < pageCount) {
            if (pageCount < 0) {
                nextOrder = null;
            } else {
                nextOrder = new int[pageCount];
                for (int i = 0; i < pageCount; i++) {
                    nextOrder[i] = i;
                }
            }
            // Move the page at fromIndex to toIndex, shifting the pages in between.
            int pageIndex = nextOrder[fromIndex];
            // For pageCount 4, moving 1 to 3 shifts [0,1,2,3] to [0,2,3,3], and the last step
            // makes it [0,2,3,1].
            if (fromIndex < toIndex) {
                for (int i = fromIndex; i < toIndex; i++) {
                    nextOrder[i] = nextOrder[i + 1];
                }
            } else if (fromIndex > toIndex) {
                for (int i = fromIndex; i > toIndex; i--) {
                    nextOrder[i] = nextOrder[i - 1];
                }
            }
            nextOrder[toIndex] = pageIndex;
        } else {
            nextOrder = null;
        }
        if (nextOrder != null) {
            // Only the first position that differs from identity triggers work, then the loop
            // breaks; an identity order, as when fromIndex equals toIndex, neither applies nor
            // cancels and leaves changed false.
            for (int i = 0; i < nextOrder.length; i++) {
                if (nextOrder[i] != i) {
                    AnnotationSession session = callback.activity.document;
                    // If there is no document or rearrangePages fails, the edit is cancelled
                    // instead.
                    if (session != null && ((AnnotationEditor) session).pdfCore.rearrangePages(nextOrder)) {
                        HistoryStack history = (HistoryStack) edits.secondary;
                        if (ScannerUtils.isPermutation(nextOrder)) {
                            for (int j = 0; j < nextOrder.length; j++) {
                                if (nextOrder[j] != j) {
                                    if (toIndex >= 0 && toIndex < nextOrder.length) {
                                        // The undo entry keeps the inverse permutation.
                                        if (ScannerUtils.isPermutation(nextOrder)) {
                                            inverseOrder = new int[nextOrder.length];
                                            for (int k = 0; k < nextOrder.length; k++) {
                                                // For [0,2,3,1] this gives [0,3,1,2], since
                                                // inverse[nextOrder[k]] = k.
                                                inverseOrder[nextOrder[k]] = k;
                                            }
                                        }
                                        if (inverseOrder == null) {
                                            break;
                                        }
                                        int[] before = nextOrder.clone();
                                        // The entry stores toIndex, the page index now at toIndex
                                        // (equal to fromIndex), a copy of the order and its
                                        // inverse.
                                        history.push(new PageReorderAction(toIndex, nextOrder[toIndex], before, inverseOrder));
                                    }
                                    break;
                                }
                            }
                        }
                        // The commit and the changed flag follow a successful rearrange even when
                        // no undo entry was pushed.
                        edits.commitPageReference(toIndex);
                        changed = true;
                        break;
                    }
                    edits.cancel();
                    break;
                }
            }
        } else {
            edits.cancel();
        }
        // Logged on every call that has an editor, successful or not.
        ViewerActionHandler.logPageResult("rearrange", changed);
        if (changed) refresh();
    }

    @Override
    public void refresh() {
        // Nothing to refresh before attach or after detach.
        if (thumbnailStrip == null || editor == null) return;
        int pageCount;
        int n;
        AnnotationSession annotationSession = editor.activity.document;
        // With no document the count is 0.
        pageCount = annotationSession != null ? ((AnnotationEditor) annotationSession).pageCount() : 0;
        n = editor.activity.getCurrentPageIndex();

        if (toolbar != null) {
            toolbar.setSelectedPageIndex(n);
        }
        PagesSheet strip = thumbnailStrip;
        ((ArrayDeque) ((HistoryStack) editor.activity.pageEditHistory.secondary).primary).isEmpty();
        ((ArrayDeque) ((HistoryStack) editor.activity.pageEditHistory.secondary).secondary).isEmpty();
        int max = Math.max(0, pageCount);
        strip.pageCount = max;
        // Clamp the selection to the available pages.
        int clamped;
        // E.g. 5 pages and current index 7 give max 4 and selection 4; no pages give selection 0
        // and the empty subtitle.
        if (max <= 0) {
            clamped = 0;
        } else {
            max--;
            clamped = Math.max(0, Math.min(n, max));
        }
        strip.selectedIndex = clamped;
        if (strip.pageCount > 0) {
            // The subtitle uses the one-based selection and the count, e.g. 5 and 5 in the case
            // above.
            strip.statusView.setText(strip.getContext()
                    .getString(R.string.chrome_pages_subtitle, strip.selectedIndex + 1, strip.pageCount));
        } else {
            strip.statusView.setText(strip.getContext().getString(R.string.chrome_pages_empty_subtitle));
        }
        PageThumbnailAdapter adapter = strip.thumbnailAdapter;
        int count = strip.pageCount;
        int selectedIndex = strip.selectedIndex;
        ArrayList items = adapter.pages;
        // Items are rebuilt as 0..count-1 and both drag positions are reset to -1 before
        // notifying, so the list redraws with no drag state.
        items.clear();
        for (int i = 0; i < count; i++) {
            items.add(i);
        }
        adapter.selectedPage = selectedIndex;
        adapter.dragFrom = -1;
        adapter.dragTo = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Identifies this panel as the PAGES reader action.
     */
    public ReaderAction mode() {
        return ReaderAction.PAGES;
    }
}
