/*
 * Runs an in-place text editing session on a document page. A tap goes through beginEditAt, which
 * hit-tests a caret, may offer a font substitution, starts or re-syncs a native edit in the
 * engine, then focuses the view and asks for the keyboard. Keys and IME edits change
 * editState.textBuffer, a SpannableStringBuilder observed by composer, while engine work such as
 * caret sync, selection rects, layout, block joins and persistence is queued on taskQueue instead
 * of run inline. Indices exist in two units: the buffer uses UTF-16 char offsets and the engine
 * uses code-point counts, converted by charIndexFromCodePoint and codePointCountUpTo. endEdit
 * hands the result to the queue and then exitEditMode resets the watcher, IME and drawing state.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.text.Spanned;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.PdfCore;
import com.briteto.pdf.edit.EzPdfEditorPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import actions.IndexedAction;
import annotations.AnnotationStore;
import callback.EndEditCallback;
import chrome.SheetOverlay;
import chrome.SymbolState;
import chrome.UiUtils;
import codec.DocumentIdCodec;
import app.pdf.storage.SettingsResult;
import app.jaldetro.engine.EzPdfEditorEngine;
import flags.FlagUtils;
import fonts.FontPackStore;
import fontassist.FontAssistProvider;
import fonts.FontResolution;
import formatting.BlockFormatter;
import app.rect.RectUtils;
import app.util.TypedHolder;
import ime.EditableWatcher;
import ime.ImeSelectionUpdater;
import app.widget.ViewDragUtils;
import logging.Logger2;
import app.navigation.MainNavigationListener;
import network.Connectivity;
import app.pages.PageThumbnailLoadTask;
import persist.PersistTextTask;
import app.pdf.render.ReaderGestureHandler;
import app.dispatch.CallbackDispatcher;
import strings.Concat;
import shared.TaggedHolder;
import app.support2.TaskHandler;
import app.galderix.FontAssistDialog;
import textmodel.FontStyle;
import blocks.GlyphRun;
import blocks.TextBlock;
import model.TextStyle;
import ui.InputViewHost;
import app.util5.AppUtils;
import app.work.dispatch.TaskRunnable;

/**
 * Nothing here synchronizes on its own fields; the only locking is on docEngine.lock around page
 * access, so the public state below is read and written from whatever thread runs these methods
 * and the tasks built with this controller.
 */
public final class TextEditController {

    // ── Dependencies ────────────────────────────────────────────────────────
    public final ReaderGestureHandler editorView;
    /**
     * Its payload is cast to ReaderGestureHandler for the displayed page view and for scrolling,
     * and getDocumentEditor may return null, which every engine-using method checks before going
     * on.
     */
    public final TaggedHolder documentHost;
    /**
     * Shared with pageMapper and cursorOverlay, which receive the same instance in the
     * constructor, so caret, selection and geometry written here are what they draw.
     */
    public final EditState editState;
    /**
     * Maps view points to page points (toPagePoint), lays text out into textLines.primary as
     * EditRect lines, and supplies content bounds and scale for scrolling and measuring.
     */
    public final TextEditOverlay pageMapper;
    public final androidx.room.o_2 cursorOverlay;
    public final TaskHandler textInputHelper;
    public final Handler uiHandler;
    /**
     * enqueue returns false when a task was not taken. Callers that set a guard flag before
     * enqueueing clear it on false, so the next request can try again.
     */
    public final TextEditQueue taskQueue;
    /**
     * endEdit reads its layout, docEngine, state and scheduler to build the insert or persist task
     * for the text that was edited.
     */
    public final BlockEditController persister;
    public final TaskRunnable refreshCallback;
    /**
     * Receives the selection and composing ranges that beginEditAt pushes to the IME. exitEditMode
     * zeroes its batch depth and pending flags.
     */
    public final ImeSelectionUpdater composingState;
    /**
     * Selection changes made by this class go through its runSilently, and it is attached as a
     * span over the whole buffer in the constructor.
     */
    public final EditableWatcher composer;

    // ── State ───────────────────────────────────────────────────────────────
    public TextBlock editingBlock;
    /**
     * One-shot guard for requestPersist. It is set there and not cleared anywhere in this class.
     */
    public boolean persistPending;
    public FontAssistDialog fontDialog;
    /**
     * Font keys from FlagUtils.keyOf that were already prompted or handled. A key in this set
     * stops beginEditAt from showing the same substitution offer again.
     */
    public final HashSet pendingFontKeys;
    /**
     * While true, beginEditAt skips the whole font check and goes straight to starting the edit.
     */
    public boolean fontLoading;
    /**
     * Page whose cache load caretIndexAt has queued, or -1. It stops repeated taps on an unready
     * page from queueing the same load again, and it is reset to -1 when the enqueue is refused.
     */
    public int pendingPageIndex;
    /**
     * Cleared by scheduleDragUpdate whenever it cannot queue a drag task, so the next move can
     * schedule again.
     */
    public boolean moveScheduled;
    /**
     * Last touch point in view coordinates. scheduleDragUpdate copies it at scheduling time, so
     * later writes do not change a task that is already queued.
     */
    public float touchX, touchY;
    public TypedHolder dragInfo;
    /**
     * Coalescing flag for selection-rect requests. updateSelectionRange only schedules while it is
     * false and sets it before scheduling.
     */
    public boolean selectionScheduled;
    /**
     * Bounds of the distinct selection as code-point counts (not char offsets), written by
     * updateSelectionRange and handed to the selection task.
     */
    public int selectionStart, selectionEnd;
    /**
     * Reset at each beginEditAt and set when a substitution task or prompt is involved. While set,
     * the font-substituted toast is not shown.
     */
    public boolean substitutionShown;
    public BlockFormatter blockFormatter;
    public long lastActionTime;
    public final InputViewHost hostCallback;
    /**
     * Posted with a 500 ms delay after any earlier post of it is removed, so at most one delayed
     * blink from this instance is pending on uiHandler.
     */
    public final CursorBlinkTask blinkRunnable;
    /**
     * Caret char offset waiting for the next layout pass, or -1 for none. requestCaretMove
     * overwrites it, so only the latest request survives until scheduleLayoutUpdate consumes it.
     */
    public int pendingCaret;
    /**
     * Defaults to true. A single requestCaretMove with keepAnchor false clears it until
     * scheduleLayoutUpdate reads it and sets it back to true.
     */
    public boolean keepAnchor;
    /**
     * True while a SetCaretTask is queued. requestCaretMove only starts a layout pass when it is
     * false, which keeps at most one pass pending.
     */
    public boolean layoutInProgress;
    /** Set once the viewer has torn this editing session down (DocumentActivity's release). */
    public boolean released;
    /**
     * Handed to taskQueue.endNativeEdit so the end of a native session is reported back to this
     * controller.
     */
    public final EndEditCallback endEditCallback;

    public TextEditController(
            ReaderGestureHandler editorView,
            TaggedHolder documentHost,
            EditState editState,
            TextEditOverlay pageMapper,
            Handler uiHandler,
            TextEditQueue taskQueue,
            BlockEditController persister,
            TaskRunnable refreshCallback,
            MainNavigationListener navigationListener) {
        // Two InputViewHost instances are built: this one wraps the view and feeds composingState,
        // while hostCallback wraps the controller itself.
        InputViewHost viewHost = new InputViewHost(editorView);
        this.lastActionTime = 0L;
        this.pendingFontKeys = new HashSet<>();
        this.pendingPageIndex = -1;
        this.hostCallback = new InputViewHost(this);
        this.blinkRunnable = new CursorBlinkTask(this, 0);
        MainNavigationListener listener = new MainNavigationListener(this);
        this.pendingCaret = -1;
        this.keepAnchor = true;
        this.layoutInProgress = false;
        this.endEditCallback = new EndEditCallback(this);
        this.editorView = editorView;
        this.documentHost = documentHost;
        this.editState = editState;
        this.pageMapper = pageMapper;
        // The overlay gets the same editState and pageMapper as this controller, so the caret
        // geometry computed here is what it reports.
        this.cursorOverlay = new androidx.room.o_2(editorView, editState, pageMapper);
        this.textInputHelper = new TaskHandler(27, editorView.getContext(), navigationListener);
        this.uiHandler = uiHandler;
        this.taskQueue = taskQueue;
        this.persister = persister;
        this.refreshCallback = refreshCallback;
        this.composingState = new ImeSelectionUpdater(viewHost);
        // The watcher observes editState.textBuffer, reports changes through listener, and updates
        // IME selection through composingState. Its text field is read below to attach it as a
        // span.
        this.composer = new EditableWatcher(
                editState.textBuffer,
                listener,
                composingState
        );
        SpannableStringBuilder text = composer.text;
        if (text.getSpanStart(composer) < 0) {
            // The watcher is attached as a span over the whole buffer so it hears about every
            // edit; being inclusive at both ends, it keeps text typed at either end
            // covered. The start check stops a second attach when the buffer already carries this
            // watcher.
            text.setSpan(composer, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    // ── Index conversion ────────────────────────────────────────────────────

    public static int charIndexFromCodePoint(int n, CharSequence textBuffer) {
        // Clamps n into [0, code points in the buffer] and walks that many code points from the
        // start. For "a😀b" (4 chars, 3 code points), n = 2 gives offset 3, n = 9 clamps to 3 and
        // gives 4, and a negative n gives 0.
        if (textBuffer == null || textBuffer.length() == 0) return 0;
        int len = textBuffer.length();
        int clamped = Math.max(0, Math.min(n, Character.codePointCount(textBuffer, 0, len)));
        return Character.offsetByCodePoints(textBuffer, 0, clamped);
    }

    /**
     * Records the key first so the offer is not repeated, drops the controller's dialog reference,
     * marks the dialog downloading and dismisses its sheet only once, then posts DeferredEditTask
     * with the session and tap point to run later on the view's message queue.
     */
    public static void beginFontDownload(
            TextEditController parent,
            FontAssistDialog fontDialog,
            TextBlock session,
            String key,
            float x,
            float y) {
        parent.pendingFontKeys.add(key);
        parent.fontDialog = null;
        if (!fontDialog.downloading) {
            fontDialog.downloading = true;
            SheetOverlay sheet = fontDialog.sheet;
            if (sheet != null) sheet.dismiss(2);
        }
        parent.editorView.post(new DeferredEditTask(parent, session, x, y));
    }

    /**
     * Acts only during a native session (active block, isLoading and needsLayout). The index is
     * clamped to the buffer length and stored, and a layout pass is started only if none is in
     * flight, so a burst of calls collapses into one pass that uses the last index.
     */
    public static void requestCaretMove(TextEditController controller, int index, boolean keepAnchor) {
        EditState state = controller.editState;
        if (state.activeBlock != null && state.isLoading && state.needsLayout) {
            if (!keepAnchor) {
                controller.keepAnchor = false;
            }
            controller.pendingCaret = Math.max(0, Math.min(index, state.textBuffer.length()));
            if (!controller.layoutInProgress) {
                controller.scheduleLayoutUpdate();
            }
        }
    }

    /**
     * A plain substring test on the engine's error text. A null message counts as no match.
     */
    public static boolean isMissingGlyphError(String message) {
        return message != null && message.contains("no glyph for U+");
    }

    /**
     * Inverse of charIndexFromCodePoint. It clamps index into [0, length] and counts the code
     * points in that prefix. For "a😀b", index 3 gives 2, index 4 gives 3, and index 10 clamps to 4
     * and gives 3.
     */
    public static int codePointCountUpTo(int index, CharSequence textBuffer) {
        if (textBuffer == null || textBuffer.length() == 0) return 0;
        int len = textBuffer.length();
        int clamped = Math.max(0, Math.min(index, len));
        return Character.codePointCount(textBuffer, 0, clamped);
    }

    // ── End of edit session ─────────────────────────────────────────────────

    public final void exitEditMode(boolean stopDrawing, boolean redraw) {
        // Drops the block and the composing range, then zeroes the batch counters in both the IME
        // updater and the watcher, so the next session does not start inside a leftover batch or
        // with queued change notices.
        editingBlock = null;
        clearComposing();
        ImeSelectionUpdater updater = composingState;
        updater.batchEditDepth = 0;
        updater.updatePending = false;
        updater.hasSentSelection = false;
        EditableWatcher watcher = composer;
        watcher.batchDepth = 0;
        watcher.pendingChanges.clear();
        watcher.selectionChanged = false;
        // Draw state is cleared even when stopDrawing is false. Only the caret visibility, blink,
        // keyboard and overlay flag depend on stopDrawing.
        editState.clearDrawState();
        if (stopDrawing) {
            editState.isLoading = false;
            editState.isVisible = false;
            // The pending blink is removed so it cannot make the caret visible again after the
            // session stops.
            uiHandler.removeCallbacks(blinkRunnable);
            InputMethodManager mgr = (InputMethodManager)
                    editorView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) mgr.hideSoftInputFromWindow(editorView.getWindowToken(), 0);
            cursorOverlay.a = false;
            editorView.invalidate();
            // redraw only matters together with stopDrawing, because the refresh callback runs
            // inside that branch.
            if (redraw) refreshCallback.run();
        }
    }

    // ── Block geometry ──────────────────────────────────────────────────────

    public final void updateBlockGeometry(EzPdfEditorEngine docEngine, TextBlock block, int selectionStartOverride) {
        // Refreshes everything the overlay draws for the block from the engine: caret, block rect,
        // highlight bounds, glyph runs, selection and composing rects, and the preview bitmap,
        // then scrolls and updates the cursor anchor. The getPageRotation result is used here as a
        // code-point caret (-1 for none).
        int pageIndex = block != null ? docEngine.getPageRotation(block) : -1;
        // A negative override never counts, so passing -1 lets the engine caret be adopted as long
        // as there is no distinct selection.
        boolean selectionStartOverridden = selectionStartOverride >= 0 && editState.textPosition != selectionStartOverride;
        if (pageIndex >= 0 && !editState.selectionState.isDistinct() && !selectionStartOverridden) {
            int index = charIndexFromCodePoint(pageIndex, editState.textBuffer);
            composer.runSilently(new SelectionSetter(this, index, 0));
        }
        // When this is true, the block rect and highlight bounds are not fetched again. tempRect
        // and sourceRect are then emptied and hasGeometry and hasHighlight become false.
        boolean preserveViewGeometry = !editState.blockRect.isEmpty()
                || (block != null && block.isText()
                && editState.blockIndex == block.pageIndex
                && editState.lineIndex == block.blockIndex);
        RectF fresh = preserveViewGeometry || block == null ? null : docEngine.getBlockRect(block);
        if (fresh == null || fresh.isEmpty()) {
            editState.hasGeometry = false;
            editState.tempRect.setEmpty();
        } else {
            editState.tempRect.set(fresh);
            editState.hasGeometry = true;
        }
        RectF blockMetrics = null;
        if (!preserveViewGeometry && block != null) {
            // Page access goes through docEngine.lock, as it does in beginEditAt, so the page
            // object is not used while another holder of the lock changes it.
            synchronized (docEngine.lock) {
                if (block.isText()) {
                    EzPdfEditorPage page = docEngine.acquirePage(block.pageIndex);
                    blockMetrics = page != null ? EzPdfEditorEngine.toRectF(page.activeTextBounds()) : null;
                }
            }
        }
        if (blockMetrics == null || blockMetrics.isEmpty()) {
            editState.hasHighlight = false;
            editState.sourceRect.setEmpty();
        } else {
            editState.sourceRect.set(blockMetrics);
            editState.hasHighlight = true;
            // fitBoundsToText runs only after sourceRect holds the new bounds, because it is
            // skipped when they are empty.
            pageMapper.fitBoundsToText();
        }
        // Runs come from the engine with code-point indices, and convertRunIndices turns them into
        // buffer char offsets. Non-text or null blocks get an empty array.
        GlyphRun[] nativeSpans = block != null && block.isText()
                ? docEngine.getBlockSpans(block)
                : new GlyphRun[0];
        editState.glyphRuns = convertRunIndices(nativeSpans);
        // Selection rects are asked for only when a distinct selection exists, with its char
        // bounds converted to code points for the engine's range.
        RectF[] nativeCharMetrics = block != null && block.isText() && editState.selectionState.isDistinct()
                ? docEngine.getBlockRects(block,
                codePointCountUpTo(editState.selectionState.min(), editState.textBuffer),
                codePointCountUpTo(editState.selectionState.max(), editState.textBuffer))
                : new RectF[0];
        editState.charRects = nativeCharMetrics;
        // Composing-range rects use selectionStart and selectionEnd, which clearComposing sets to
        // -1 and whose lineRects it empties.
        RectF[] nativeLineMetrics = block != null && block.isText() && editState.hasValidSelection()
                ? docEngine.getBlockRects(block,
                codePointCountUpTo(editState.selectionStart, editState.textBuffer),
                codePointCountUpTo(editState.selectionEnd, editState.textBuffer))
                : new RectF[0];
        editState.lineRects = nativeLineMetrics;
        Bitmap preview = null;
        // A preview is rendered only for a native session whose geometry was fetched again and has
        // highlight bounds. Outside a native session the old bitmap is dropped, and a failed
        // render only clears pageBitmapSet, leaving the previous bitmap reference in place.
        if (block != null && block.isText() && editState.needsLayout && !preserveViewGeometry
                && editState.hasHighlight) {
            float zoom = pageMapper.getScale();
            // The source rect is scaled outward by the current zoom before rendering. cachedRect
            // and scaleFactor record exactly what the bitmap was rendered for.
            android.graphics.RectF paddedSource = AppUtils.scaleRectOutward(editState.sourceRect, zoom);
            if (!paddedSource.isEmpty()) {
                preview = docEngine.renderBlockPreview(block, paddedSource, zoom);
            }
            if (preview != null) {
                editState.pageBitmap = preview;
                editState.cachedRect.set(paddedSource);
                editState.scaleFactor = zoom;
                editState.pageBitmapSet = true;
            } else {
                editState.pageBitmapSet = false;
            }
        } else if (!editState.needsLayout) {
            editState.pageBitmapSet = false;
            editState.pageBitmap = null;
        }
        // Scrolling and the cursor anchor update come last so they use the rects set above.
        scrollToCaret();
        flushCursorOverlay();
    }

    public final void scheduleTextUpdate(int caret, CharSequence text) {
        Runnable task = new androidx.recyclerview.widget.l0_2(this, text, caret, 8);
        // Like every selection change in this class, the task goes through composer.runSilently.
        composer.runSilently(task);
    }

    // ── Begin text editing ──────────────────────────────────────────────────

    public final void beginEditAt(float x, float y) {
        // Without a displayed page view nothing happens at all: no toast, no state change.
        View pageView = ((ReaderGestureHandler) documentHost.payload).getDisplayedView();
        if (pageView == null) return;

        TextBlock session = editState.activeBlock;
        // Locked text blocks stop here, before any hit test, with a toast and no change to the
        // editing state.
        if (session != null && session.isText() && !session.isEditable()) {
            Toast.makeText(editorView.getContext(), R.string.chrome_text_block_locked, Toast.LENGTH_SHORT).show();
            return;
        }

        // The caret is hit-tested before any state changes. This call may also queue a page-cache
        // load and then fall back to local text measuring.
        int caret = caretIndexAt(x, y);
        boolean wasEditing = editState.isLoading;
        substitutionShown = false;
        // The font check runs only when a session is being started fresh: not already editing, on
        // a text block, and no font load running.
        if (!wasEditing && session != null && session.isText() && !fontLoading) {
            EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
            if (docEngine != null) {
                int sessionPage = session.pageIndex;
                // checks whether the native page cache matches the core's current state
                boolean nativeReady;
                // The page counts as ready only when the page cache matches the sum of the core's
                // structureVersion and annotVersion. A missing holder, closed engine, negative
                // page or any RuntimeException means not ready.
                if (!docEngine.closed && sessionPage >= 0) {
                    SettingsResult holder = docEngine.host;
                    if (holder != null) {
                        try {
                            androidx.room.a0_2 pageCache = docEngine.pageCache;
                            PdfCore core = (PdfCore) holder.value;
                            nativeReady = pageCache.o(sessionPage, core.structureVersion + core.annotVersion);
                        } catch (RuntimeException e) {
                            nativeReady = false;
                        }
                    } else {
                        nativeReady = false;
                    }
                } else {
                    nativeReady = false;
                }
                if (nativeReady) {
                    // The engine is asked about the code point under the caret, not the char
                    // offset.
                    int docPos = codePointCountUpTo(caret, editState.textBuffer);
                    FontStyle style = null;
                    if (session.isText()) {
                        synchronized (docEngine.lock) {
                            EzPdfEditorPage page = docEngine.acquirePage(session.pageIndex);
                            if (page != null) {
                                // At least six fields are needed: name, family, PostScript name,
                                // font type, flag bits and a sixth. Non-numeric type or flags stay
                                // 0, so such a font is treated as type 0 and gets no substitution
                                // check.
                                String[] val = page.fontInfoAt(session.blockIndex, docPos);
                                if (val != null && val.length >= 6) {
                                    int fontType = 0;
                                    try {
                                        fontType = Integer.parseInt(val[3]);
                                    } catch (RuntimeException e) {
                                        // keeps 0
                                    }
                                    int flags = 0;
                                    try {
                                        flags = Integer.parseInt(val[4]);
                                    } catch (RuntimeException e) {
                                        // keeps 0
                                    }
                                    String name = val[0];
                                    String family = val[1];
                                    String postScript = val[2];
                                    // Flag bits: 1 bold, 2 italic, 4 serif, 8 mono. For example,
                                    // flags 5 gives bold and serif.
                                    boolean bold = (flags & 1) != 0;
                                    boolean italic = (flags & 2) != 0;
                                    boolean serif = (flags & 4) != 0;
                                    boolean mono = (flags & 8) != 0;
                                    try {
                                        Integer.parseInt(val[5]);
                                    } catch (RuntimeException e) {
                                        // value is not used
                                    }
                                    style = new FontStyle(name, family, fontType, bold, italic, serif, mono);
                                }
                            }
                        }
                    }
                    FontAssistProvider reg = FontPackStore.registry;
                    String key;
                    if (style == null) {
                        key = "";
                    } else {
                        String styleName = style.name;
                        // The name is used, or the family when the name is empty, lower-cased with
                        // Locale.ROOT and trimmed. fontKey pairs it with the font type, or -1
                        // without a style.
                        key = (styleName.isEmpty() ? style.family : styleName).toLowerCase(Locale.ROOT).trim();
                    }
                    String fontKey = FlagUtils.keyOf(style == null ? -1 : style.fontType, key, ":");
                    if (style != null) {
                        String styleName = style.name;
                        List cachedCandidates = FontPackStore.findCandidates(reg, styleName.isEmpty() ? style.family : styleName);
                        // Cached substitutes take priority. The key is marked and a SetFieldsTask
                        // is queued, and the tap returns early. If the queue refuses the task,
                        // both marks are rolled back and the check goes on below.
                        if (!cachedCandidates.isEmpty() && !pendingFontKeys.contains(fontKey)) {
                            substitutionShown = true;
                            pendingFontKeys.add(fontKey);
                            if (taskQueue.enqueue(new SetFieldsTask(this, docEngine, cachedCandidates, session, x, y), true)) {
                                return;
                            }
                            pendingFontKeys.remove(fontKey);
                            substitutionShown = false;
                        }
                        FontResolution resolution = FontResolution.DEFAULT;
                        // Only non-zero font types are checked. Names from a fixed set of standard
                        // fonts, and names that already have candidates, keep DEFAULT.
                        if (style.fontType != 0) {
                            String family = style.name;
                            if (family.isEmpty()) family = style.family;
                            if (family.isEmpty()) family = "Unknown font";
                            String safeFontName = FontPackStore.normalize(family);
                            if (!safeFontName.equals("helvetica") && !safeFontName.startsWith("helveticabold")
                                    && !safeFontName.startsWith("helveticaoblique") && !safeFontName.equals("times")
                                    && !safeFontName.startsWith("timesroman") && !safeFontName.startsWith("timesbold")
                                    && !safeFontName.startsWith("timesitalic") && !safeFontName.equals("courier")
                                    && !safeFontName.startsWith("courierbold") && !safeFontName.startsWith("courieroblique")
                                    && FontPackStore.findCandidates(reg, family).isEmpty()) {
                                // A downloadable font is offered under its own name, with the same
                                // name as both source and target.
                                if (reg != null && reg.isDownloadable(family)) {
                                    resolution = new FontResolution(2, 1, family, family, null);
                                } else {
                                    String base = FontPackStore.normalize(family);
                                    String match;
                                    // The normalized base name is matched against a short alias
                                    // table. Anything unmatched falls through to a generic family
                                    // chosen from the style flags.
                                    if (FontPackStore.matchesAny(base, "arial", "helvetica")) {
                                        match = "Arimo";
                                    } else if (FontPackStore.matchesAny(base, "calibri", "aptos")) {
                                        match = "Carlito";
                                    } else if (FontPackStore.matchesAny(base, "cambria")) {
                                        match = "Caladea";
                                    } else if (FontPackStore.matchesAny(base, "timesnewroman")) {
                                        match = "Tinos";
                                    } else if (FontPackStore.matchesAny(base, "couriernew", "consolas", "monaco")) {
                                        match = "Cousine";
                                    } else {
                                        match = null;
                                    }
                                    if (match != null) {
                                        boolean bold = style.bold;
                                        boolean italic = style.italic;
                                        // The asset path is the lower-cased match plus a style
                                        // suffix: bold and italic gives "-bi.ttf", bold gives
                                        // "-b.ttf", italic gives "-i.ttf", otherwise "-r.ttf". A
                                        // bold, non-italic match yields fonts/<match in lower
                                        // case>-b.ttf.
                                        String fontPath = Concat.concat("fonts/",
                                                "Arimo".equals(match) ? "arimo"
                                                : "Carlito".equals(match) ? "carlito"
                                                : "Caladea".equals(match) ? "caladea"
                                                : "Tinos".equals(match) ? "tinos" : "cousine",
                                                bold ? italic ? "-bi.ttf" : "-b.ttf" : italic ? "-i.ttf" : "-r.ttf");
                                        resolution = new FontResolution(3, 2, family, match, fontPath);
                                    } else {
                                        // Mono is checked before serif, so a font flagged both
                                        // gets the mono fallback.
                                        String fallback = style.mono ? "Roboto Mono" : style.serif ? "Noto Serif" : "Noto Sans";
                                        resolution = new FontResolution(4, 3, family, fallback, null);
                                    }
                                }
                            }
                        }
                        // A resolution of kind 1 needs no prompt. For other kinds, a key seen
                        // before only sets the flag, and an open dialog makes the tap return
                        // without starting the edit.
                        if (resolution.kind != 1) {
                            if (pendingFontKeys.contains(fontKey)) {
                                substitutionShown = true;
                            } else {
                                if (fontDialog != null) return;
                                Activity act = UiUtils.findActivity(editorView.getContext());
                                if (act != null) {
                                    substitutionShown = true;
                                    FontAssistDialog[] dialogHolder = new FontAssistDialog[1];
                                    // The edit does not start in this call. The dialog gets a
                                    // TextEditContext that carries the resolution, engine,
                                    // session, key and tap point, and the method returns once the
                                    // dialog reference is stored.
                                    TextEditContext onDownload = new TextEditContext(this, resolution, reg, docEngine, session, fontKey, x, y);
                                    FontAssistDialog dlg = new FontAssistDialog(act, resolution, onDownload);
                                    dlg.sheet = SheetOverlay.show(act, dlg, false, true, new CallbackDispatcher(27, dlg, onDownload));
                                    dialogHolder[0] = dlg;
                                    if ((fontDialog = dialogHolder[0]) != null) return;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Shown only on a fresh start and only when no substitution offer or task was involved in
        // this tap.
        if (session != null && session.isText() && session.fontSubstituted && !editState.isLoading && !substitutionShown) {
            Toast.makeText(editorView.getContext(), R.string.chrome_text_font_substituted, Toast.LENGTH_SHORT).show();
        }

        // Captured before isLoading is set below. It is true only for a second tap during a native
        // session, which re-syncs the caret instead of starting a new edit.
        boolean nativeSession = wasEditing && editState.needsLayout;
        // The selection is cleared and the editing flags are set before the caret is placed, so
        // the SelectionSetter runs with editing already on.
        editState.selectionState.reset();
        editState.editState = 1;
        editState.isLoading = true;
        editState.isVisible = true;
        composer.runSilently(new SelectionSetter(this, caret, 2));

        if (nativeSession) {
            TextEditQueue q = taskQueue;
            TextBlock session2 = editState.activeBlock;
            if (session2 != null && session2.isText()) {
                EzPdfEditorEngine engine = documentHost.getDocumentEditor();
                if (engine != null) {
                    PointF viewPt = pageMapper.toPagePoint(x, y);
                    // If edits are still queued, the caret sync is queued behind them so it sees
                    // their result. Otherwise the engine is synced now and its caret, converted
                    // from code points, replaces the tapped one.
                    if (q.editCount > 0) {
                        q.enqueue(new androidx.core.view.h1_2(this, engine, session2, viewPt, 4), true);
                    } else {
                        boolean synced = engine.syncCaretAtPoint(viewPt.x, viewPt.y, session2);
                        Logger2.log("syncActiveCaret ok=" + synced + " " + BlockFormatter.describe(session2) + " pageX=" + viewPt.x + " pageY="
                                + viewPt.y + " trustEcho=true");
                        if (synced) {
                            int nativeCaret = engine.getPageRotation(session2);
                            if (nativeCaret >= 0) {
                                int caretIndex = charIndexFromCodePoint(nativeCaret, editState.textBuffer);
                                composer.runSilently(new SelectionSetter(this, caretIndex, 1));
                            }
                            scheduleCaretRefresh();
                        }
                    }
                }
            }
            TextBlock g3 = editState.activeBlock;
            EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
            // Passing -1 lets updateBlockGeometry adopt the engine's caret when there is no
            // distinct selection.
            if (g3 != null && docEngine != null) updateBlockGeometry(docEngine, g3, -1);
        } else {
            TextBlock g2 = editState.activeBlock;
            if (g2 != null && g2.isText()) {
                EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
                if (docEngine != null) {
                    PointF pt = pageMapper.toPagePoint(x, y);
                    int nativePos = codePointCountUpTo(editState.textPosition, editState.textBuffer);
                    // needsLayout records whether the engine accepted a native edit. Later taps,
                    // requestCaretMove and endEdit choose the native path only when it is true.
                    boolean started = docEngine.beginTextEdit(g2, nativePos, pt.x, pt.y);
                    editState.needsLayout = started;
                    updateBlockGeometry(docEngine, g2, -1);
                    String error = docEngine.getLastError();
                    Logger2.log("beginNativeTextEdit ok=" + started + " " + BlockFormatter.describe(g2) + " caret=" + editState.textPosition + " pageX="
                            + pt.x + " pageY=" + pt.y + " error=" + error);
                    // Only this engine error aborts. The session is undone by hand (flags,
                    // composing, draw state, overlay flag) without clearing the block, and the
                    // method returns before focus and keyboard handling.
                    if (!started && error != null && error.contains("unsafe encoded text")) {
                        Toast.makeText(editorView.getContext(), "Cannot edit this text block", Toast.LENGTH_SHORT).show();
                        editState.isLoading = false;
                        editState.isVisible = false;
                        clearComposing();
                        editState.clearDrawState();
                        cursorOverlay.a = false;
                        editorView.invalidate();
                        return;
                    }
                }
            }
            // Queued whether or not the native edit started. scheduleCaretRefresh itself does
            // nothing unless the active block is text and an engine exists.
            scheduleCaretRefresh();
        }

        Logger2.log("beginEdit x=" + x + " y=" + y + " caret=" + editState.textPosition + " textLen=" + editState.textBuffer.length()
                + " hasFocusBefore=" + editorView.hasFocus() + " wasEditing=" + wasEditing + " page=" + pageView.getWidth()
                + "x" + pageView.getHeight());
        // A native re-tap keeps the IME composing spans. Every other path drops them.
        if (!nativeSession) clearComposing();

        // A tap while already editing restarts the blink, refocuses if needed, pushes the current
        // selection and composing range to the IME and shows the keyboard, then returns without
        // the delayed keyboard and blink posts below.
        if (wasEditing) {
            scheduleBlink();
            if (!editorView.hasFocus()) {
                editorView.requestFocusFromTouch();
                editorView.requestFocus();
            }
            InputMethodManager mgr = (InputMethodManager)
                    editorView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                ImeSelectionUpdater updater = composingState;
                // Selection.getSelectionStart/End return -1 when the buffer has no selection, so
                // they are floored at 0 before going to the IME.
                int selStart = Math.max(0, Selection.getSelectionStart(editState.textBuffer));
                int selEnd = Math.max(0, Selection.getSelectionEnd(editState.textBuffer));
                int composingStart = editState.selectionStart;
                int composingEnd = editState.selectionEnd;
                updater.selectionStart = selStart;
                updater.selectionEnd = selEnd;
                updater.composingStart = composingStart;
                updater.composingEnd = composingEnd;
                updater.sendSelection();
                cursorOverlay.updateCursorAnchorInfo();
                mgr.viewClicked(editorView);
                mgr.showSoftInput(editorView, InputMethodManager.SHOW_IMPLICIT);
            }
            editorView.invalidate();
            refreshCallback.run();
            cursorOverlay.updateCursorAnchorInfo();
            return;
        }
        uiHandler.removeCallbacks(blinkRunnable);
        // First entry into editing. The blink starts 500 ms from now, replacing any earlier post.
        uiHandler.postDelayed(blinkRunnable, 500L);

        editorView.requestFocusFromTouch();
        editorView.requestFocus();

        Logger2.log("showKeyboard schedule hasFocus=" +
                editorView.hasFocus() + " windowToken=" + (editorView.getWindowToken() != null));
        editState.keyboardRequested = true;
        // The keyboard request is posted at 0, 80 and 180 ms, and only the last post is built with
        // true. Three CursorBlinkTask posts follow at 120, 280 and 520 ms.
        editorView.postDelayed(new KeyboardShowTask(this, false, 0L), 0L);
        editorView.postDelayed(new KeyboardShowTask(this, false, 80L), 80L);
        editorView.postDelayed(new KeyboardShowTask(this, true, 180L), 180L);
        scrollToCaret();
        editorView.postDelayed(new CursorBlinkTask(this, 1), 120L);
        editorView.postDelayed(new CursorBlinkTask(this, 2), 280L);
        editorView.postDelayed(new CursorBlinkTask(this, 3), 520L);
        editorView.invalidate();
        refreshCallback.run();
        cursorOverlay.updateCursorAnchorInfo();
    }

    /**
     * Removes the IME composing spans, marks the composing range empty with -1, and empties the
     * rects drawn for it. Buffer edits in this class call it before replacing text, so a composing
     * region never spans a direct edit.
     */
    public final void clearComposing() {
        SpannableStringBuilder textBuffer = editState.textBuffer;
        BaseInputConnection.removeComposingSpans(textBuffer);
        editState.selectionStart = -1;
        editState.selectionEnd = -1;
        editState.lineRects = new RectF[0];
    }

    // ── End text editing ────────────────────────────────────────────────────

    public final void endEdit(boolean stopDrawing, boolean redraw) {
        // Does nothing unless a session is active. After the guard, each branch only queues work,
        // using strings taken from the buffer now, and exitEditMode at the end runs on every path.
        if (!editState.isLoading) return;
        Logger2.log("endEdit hideKb=" + stopDrawing + " caret=" + editState.textPosition +
                " textLen=" + editState.textBuffer.length() + " nativeSession=" + editState.needsLayout +
                " insertedDraft=" + editState.isFocused);
        // A native session is finished by the queue, and endEditCallback is told when it is done.
        if (editState.needsLayout) {
            TextBlock session = editState.activeBlock;
            EndEditCallback onDone = endEditCallback;
            taskQueue.endNativeEdit(session, onDone);
        } else if (editState.isFocused) {
            // persist a newly inserted text block
            TextEditOverlay overlay = persister.layout;
            TaggedHolder host = persister.docEngine;
            EditState draftState = persister.state;
            String text = draftState.textBuffer.toString();
            // A draft that is empty or only whitespace is not inserted, but the session still ends
            // below.
            if (text.trim().length() == 0) {
                Logger2.log("persistInsertedText skip empty");
            } else {
                EzPdfEditorEngine engine = host.getDocumentEditor();
                if (engine == null) {
                    Logger2.log("persistInsertedText no engine");
                } else {
                    int pageIndex = host.getCurrentPageIndex();
                    RectF contentBounds = overlay.getContentBounds();
                    RectF pageBounds = overlay.getViewTransform().toPageRect(contentBounds);
                    EditorPaints measurer = overlay.textMeasurer;
                    measurer.applyDefaultTextStyle(overlay.getDisplayedView2());
                    Paint paint = measurer.textPaint;
                    // Sizes are turned from view pixels into page units by dividing by the view
                    // scale, which is floored at 0.001 to avoid dividing by zero. Paint size 48 at
                    // scale 2 gives 24, and ascent -44 with descent 12 gives a line height of 56 ×
                    // 1.05 / 2 = 29.4. If that height is not positive, 1.2 × the size is used.
                    float scale = Math.max(0.001F, overlay.getViewTransform().getScale());
                    float textSize = paint.getTextSize() / scale;
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    float metricsHeight = (fontMetrics.descent - fontMetrics.ascent) * 1.05F / scale;
                    float lineHeight = metricsHeight <= 0.0F ? textSize * 1.2F : metricsHeight;
                    int color = paint.getColor();
                    int alignment = overlay.getTextAlignment();
                    TextStyle style = new TextStyle(0, textSize, lineHeight, color, alignment, false, false, false, false);
                    if (!pageBounds.isEmpty()) {
                        RectF expanded = new RectF(pageBounds);
                        float bottom = expanded.bottom;
                        expanded.bottom = pageBounds.height() + bottom;
                    }
                    int draftIndex = draftState.draftIndex;
                    Logger2.log(Concat.startBuilder(pageIndex, "persistInsertedText start page=", " bounds=").append(pageBounds.toShortString())
                            .append(" size=").append(style.fontSize).append(" lineHeight=").append(style.lineHeight).append(" textLen=")
                            .append(text.length()).toString());
                    // draftIndex goes with the task, together with the page index and the
                    // page-space bounds computed above.
                    persister.scheduler.enqueue(new InsertTextTask(persister, engine, pageIndex, pageBounds, text, style, draftIndex), true);
                }
            }
        } else {
            // persist the edited existing block
            EditState blockState = persister.state;
            TextBlock block = blockState.activeBlock;
            if (block != null) {
                RectF blockBounds = block.bounds;
                if (block.isText()) {
                    String text = blockState.textBuffer.toString();
                    String original = block.originalText;
                    // A null original counts as "", so an empty block that is still empty is
                    // skipped.
                    if (text.equals(original == null ? "" : original)) {
                        Logger2.log("persistText skip unchanged " + BlockEditController.describeBlock(block));
                    } else {
                        EzPdfEditorEngine engine = persister.docEngine.getDocumentEditor();
                        if (engine == null) {
                            Logger2.log("persistText no engine " + BlockEditController.describeBlock(block));
                        } else {
                            TextEditOverlay overlay = persister.layout;
                            EditState overlayState = overlay.state;
                            // The buffer is laid out again in the block's own rect and style, and
                            // each laid-out line becomes a line of the saved text. Soft wraps on
                            // screen therefore turn into '\n'. For "hello world" laid out as [0,6)
                            // and [6,11), the result is "hello \nworld". If the bounds are
                            // unusable or there are no lines, the raw buffer is saved.
                            String wrapped = overlayState.textBuffer.toString();
                            TextBlock overlayBlock = overlayState.activeBlock;
                            if (overlayBlock != null && overlayBlock.isText()) {
                                RectF bounds = overlay.getRectInView(overlayBlock);
                                if (DocumentIdCodec.isUsable(bounds)) {
                                    overlay.textMeasurer.applyBlockStyle(overlayBlock, overlay.getViewTransform().getScale());
                                    overlay.layoutText(bounds);
                                    ArrayList<EditRect> lines = (ArrayList<EditRect>) overlay.textLines.primary;
                                    if (!lines.isEmpty()) {
                                        int length = wrapped.length();
                                        // The capacity leaves one spare char per line for the
                                        // newline separators.
                                        int capacity = lines.size() + length;
                                        StringBuilder builder = new StringBuilder(capacity);
                                        for (int i = 0; i < lines.size(); i++) {
                                            EditRect line = (EditRect) lines.get(i);
                                            // Line bounds are clamped to the string and end is
                                            // kept at or above start, so a stale layout cannot
                                            // index past the text.
                                            int start = Math.max(0, Math.min(line.start, wrapped.length()));
                                            int end = Math.max(start, Math.min(line.end, wrapped.length()));
                                            if (i > 0) {
                                                builder.append('\n');
                                            }
                                            builder.append(wrapped, start, end);
                                        }
                                        wrapped = builder.toString();
                                    }
                                }
                            }
                            RectF targetBounds = new RectF(blockBounds);
                            TextStyle style = block.style;
                            Logger2.log("persistText start " + BlockEditController.describeBlock(block) + " textLen=" + text.length() + " wrappedLen="
                                    + wrapped.length());
                            RectF editBounds = blockState.tempRect;
                            RectF dirty = new RectF(editBounds);
                            RectUtils.union(dirty, blockBounds);
                            RectUtils.union(dirty, blockState.sourceRect);
                            persister.scheduler.enqueue(new PersistTextTask(persister, engine, block, targetBounds, wrapped, style), true);
                        }
                    }
                }
            }
        }
        // Runs after any task has been queued, so the tasks already hold their text and bounds
        // when the session state is cleared.
        exitEditMode(stopDrawing, redraw);
    }

    // ── Scroll to caret ─────────────────────────────────────────────────────

    public final void scrollToCaret() {
        // Does nothing unless both flags are set. The target is the whole content area, or the
        // block rect mapped to view space and grown by 32 dp on each side. At density 2.5 that is
        // 80 px of margin.
        if (!editState.canUndo || !editState.isLoading) return;
        TextEditOverlay mapper = pageMapper;
        RectF viewRect = mapper.getContentBounds();
        if (editState.hasGeometry) {
            RectF mapped = mapper.mapToView(editState.tempRect);
            if (!mapped.isEmpty()) {
                float margin = -(editorView.getResources().getDisplayMetrics().density * 32f);
                mapped.inset(margin, margin);
                viewRect = mapped;
            }
        }
        ((ReaderGestureHandler) documentHost.payload).scrollToRect(viewRect, 0);
    }

    // ── KeyEvent handling ───────────────────────────────────────────────────

    public final boolean handleKeyEvent(KeyEvent event, String source) {
        // Returns false, so the event goes on to other handlers, when editing is off or there is
        // no event. Key-up and other actions are also unhandled, except ACTION_MULTIPLE with
        // characters, which is inserted as one string.
        if (!editState.canUndo || !editState.isLoading || event == null) return false;

        SpannableStringBuilder textBuffer = editState.textBuffer;
        ArrayList undoStack = editState.undoStack;
        SymbolState selection = editState.selectionState;
        Logger2.log(source + " action=" + event.getAction() + " keyCode=" + event.getKeyCode() +
                " unicode=" + event.getUnicodeChar() + " chars=" + Logger2.printable(event.getCharacters()));

        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && event.getCharacters() != null) {
            insertText(event.getCharacters().toString());
            return true;
        }

        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            // Backspace — delete before caret or join blocks
            if (selection.isDistinct()) {
                replaceRange(selection.min(), selection.max(), "");
            } else {
                int caret = Math.max(0, Math.min(editState.textPosition, textBuffer.length()));
                // At offset 0 with no composing range, backspace joins the previous block
                // (adjacentBlock with true) into the current one instead of deleting.
                if (caret == 0) {
                    // At position 0 — merge with previous block
                    if (!editState.hasValidSelection()) {
                        TextBlock current = editState.activeBlock;
                        TextBlock prev = Connectivity.adjacentBlock(undoStack, current, true);
                        joinBlocks(prev, current);
                    }
                } else {
                    // One code point is removed, which is two chars for a surrogate pair. In "a😀b"
                    // with the caret at 3, codePointBefore is the emoji, so 2 chars go and the
                    // caret moves to 1.
                    int del = Character.charCount(Character.codePointBefore(textBuffer, caret));
                    int start = caret - del;
                    pageMapper.refreshLayout();
                    ArrayList<EditRect> lines = (ArrayList<EditRect>) pageMapper.textLines.primary;
                    int lineStart = lines.size() == 0 ? 0 : ((EditRect) lines.get(ViewDragUtils.findRangeIndex(caret, lines))).start;
                    // Composing spans are dropped before the edit, and the caret is set at the
                    // deletion point afterwards.
                    clearComposing();
                    textBuffer.replace(start, caret, "");
                    Selection.setSelection(textBuffer, start);
                }
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL) {
            if (selection.isDistinct()) {
                replaceRange(selection.min(), selection.max(), "");
            } else {
                int caret = Math.max(0, Math.min(editState.textPosition, textBuffer.length()));
                if (caret < textBuffer.length()) {
                    // Forward delete mirrors backspace: one code point after the caret goes. At
                    // the end of the text, with no composing range, the next block is joined into
                    // this one.
                    int del = Character.charCount(Character.codePointAt(textBuffer, caret));
                    int end = caret + del;
                    pageMapper.refreshLayout();
                    ArrayList<EditRect> lines = (ArrayList<EditRect>) pageMapper.textLines.primary;
                    int lineEnd = lines.size() == 0 ? caret : ((EditRect) lines.get(ViewDragUtils.findRangeIndex(caret, lines))).end;
                    clearComposing();
                    textBuffer.replace(caret, end, "");
                    Selection.setSelection(textBuffer, caret);
                } else if (!editState.hasValidSelection()) {
                    TextBlock current = editState.activeBlock;
                    TextBlock next = Connectivity.adjacentBlock(undoStack, current, false);
                    joinBlocks(current, next);
                }
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter goes through the same path as typed text, replacing any selection with a
            // newline.
            insertText("\n");
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            moveCaretBy(-1);
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            moveCaretBy(1);
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            // Up and down use pageMapper.getCursorOffset with a line step of -1 or +1 from the
            // current caret.
            moveCaretToIndex(pageMapper.getCursorOffset(editState.textPosition, -1));
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            moveCaretToIndex(pageMapper.getCursorOffset(editState.textPosition, 1));
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME) {
            int caret = editState.textPosition;
            pageMapper.refreshLayout();
            ArrayList<EditRect> lines = (ArrayList<EditRect>) pageMapper.textLines.primary;
            // Home and End use the laid-out line that holds the caret, from findRangeIndex. With
            // no lines, Home goes to 0 and End stays where it is.
            moveCaretToIndex(lines.size() == 0 ? 0 : ((EditRect) lines.get(ViewDragUtils.findRangeIndex(caret, lines))).start);
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
            int caret = editState.textPosition;
            pageMapper.refreshLayout();
            ArrayList<EditRect> lines = (ArrayList<EditRect>) pageMapper.textLines.primary;
            moveCaretToIndex(lines.size() == 0 ? caret : ((EditRect) lines.get(ViewDragUtils.findRangeIndex(caret, lines))).end);
            return true;
        }
        int ch = event.getUnicodeChar();
        // Keys with no Unicode mapping return false so they stay unhandled. Character.toChars also
        // produces surrogate pairs for supplementary code points.
        if (ch <= 0) return false;
        insertText(new String(Character.toChars(ch)));
        return true;
    }

    /**
     * There is no isLoading check here. handleKeyEvent checks it before calling. A distinct
     * selection is replaced, otherwise the text goes in at the clamped caret, and the caret ends
     * after the inserted text.
     */
    public final void insertText(String text) {
        SpannableStringBuilder textBuffer = editState.textBuffer;
        SymbolState selection = editState.selectionState;
        int caret = selection.isDistinct()
                ? selection.min()
                : Math.max(0, Math.min(editState.textPosition, textBuffer.length()));
        int end = selection.isDistinct() ? selection.max() : caret;
        clearComposing();
        textBuffer.replace(caret, end, text);
        Selection.setSelection(textBuffer, Math.min(caret + text.length(), textBuffer.length()));
    }

    public final void joinBlocks(TextBlock source, TextBlock target) {
        EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
        // Needs two different text blocks and an engine. Otherwise the call is a no-op, which
        // covers the null neighbour at the first or last block.
        if (source == null || target == null || source == target
                || docEngine == null || !source.isText() || !target.isText()) {
            return;
        }
        // The same one-element arrays go to both joinTask and callback, so values the task writes
        // into them are visible to the callback. The full text and caret are captured before
        // queueing.
        int[] join = {0};
        String[] sourceText = {""};
        boolean[] reverse = {false};
        String fullText = editState.textBuffer.toString();
        androidx.lifecycle.h1_2 joinTask = new androidx.lifecycle.h1_2((Object) source, (Object) target, (Object) reverse,
                (Object) join, (Object) sourceText);
        int caret = editState.textPosition;
        AnnotationStore callback = new AnnotationStore();
        callback.controller = this;
        callback.reverse = reverse;
        callback.source = source;
        callback.target = target;
        callback.fullText = fullText;
        callback.sourceText = sourceText;
        callback.join = join;
        taskQueue.queueNativeText("joinBlocks", source, joinTask, caret, this, callback, false);
    }

    // ── Caret movement ──────────────────────────────────────────────────────

    public final void moveCaretBy(int delta) {
        if (!editState.isLoading) return;
        SpannableStringBuilder textBuffer = editState.textBuffer;
        SymbolState selection = editState.selectionState;
        // With a distinct selection, an arrow collapses it to the edge in the direction of travel
        // instead of moving from the caret.
        if (selection.isDistinct()) {
            int edge = delta < 0 ? selection.min() : selection.max();
            selection.reset();
            moveCaretToIndex(edge);
            return;
        }
        int current = Math.max(0, Math.min(editState.textPosition, textBuffer.length()));
        int target;
        if (delta > 0) {
            // Steps one code point and stays put at either end. In "a😀b", caret 1 with delta +1
            // goes to 3, and caret 3 with delta -1 goes back to 1.
            target = current < textBuffer.length() ? Character.offsetByCodePoints(textBuffer, current, 1) : current;
        } else {
            target = current > 0 ? Character.offsetByCodePoints(textBuffer, current, -1) : 0;
        }
        moveCaretToIndex(target);
    }

    public final void moveCaretToIndex(int index) {
        if (!editState.isLoading) return;
        SpannableStringBuilder textBuffer = editState.textBuffer;
        // Clamped into [0, length]. Setting the buffer's Selection is the only effect, and nothing
        // happens while editing is off.
        int caret = Math.max(0, Math.min(index, textBuffer.length()));
        Logger2.log("moveCaretToIndex caret=" + caret + " textLen=" + textBuffer.length());
        Selection.setSelection(textBuffer, caret);
    }

    // ── Hit testing ─────────────────────────────────────────────────────────

    public final int caretIndexAt(float viewX, float viewY) {
        TextEditOverlay mapper = pageMapper;
        TextBlock activeBlock = editState.activeBlock;
        EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
        // The engine hit test is used only for a text block on a ready page. If findCharAt returns
        // a negative value, or the page is not ready, the char is measured locally below.
        if (activeBlock != null) {
            int nativePageIdx = activeBlock.pageIndex;
            if (activeBlock.isText() && docEngine != null) {
                // checks whether the native page cache matches the core's current state
                boolean nativeReady;
                if (!docEngine.closed && nativePageIdx >= 0) {
                    SettingsResult holder = docEngine.host;
                    if (holder != null) {
                        try {
                            androidx.room.a0_2 pageCache = docEngine.pageCache;
                            PdfCore core = (PdfCore) holder.value;
                            nativeReady = pageCache.o(nativePageIdx, core.structureVersion + core.annotVersion);
                        } catch (RuntimeException e) {
                            nativeReady = false;
                        }
                    } else {
                        nativeReady = false;
                    }
                } else {
                    nativeReady = false;
                }
                if (nativeReady) {
                    PointF pagePoint = mapper.toPagePoint(viewX, viewY);
                    int nativePos = docEngine.findCharAt(pagePoint.x, pagePoint.y, activeBlock);
                    if (nativePos >= 0) {
                        int docPos = charIndexFromCodePoint(nativePos, editState.textBuffer);
                        return Math.max(0, Math.min(docPos, editState.textBuffer.length()));
                    }
                } else if (nativePageIdx >= 0 && pendingPageIndex != nativePageIdx) {
                    pendingPageIndex = nativePageIdx;
                    Runnable enqueued = new androidx.recyclerview.widget.l0_2(this, docEngine, nativePageIdx, 7);
                    if (!taskQueue.enqueue(enqueued, true)) {
                        pendingPageIndex = -1;
                    }
                }
            }
        }

        RectF contentBounds = mapper.getContentBounds();
        EditorPaints measurer = mapper.textMeasurer;
        // The default style is applied first, then overridden by the active block's style at the
        // current scale, so local measuring matches the displayed text.
        measurer.applyDefaultTextStyle(mapper.getDisplayedView2());
        Paint paint = measurer.textPaint;
        EditState mapperState = mapper.state;
        TextBlock b = mapperState.activeBlock;
        if (b != null) {
            measurer.applyBlockStyle(b, mapper.getViewTransform().getScale());
        }
        mapper.layoutText(contentBounds);
        ArrayList<EditRect> lines = (ArrayList<EditRect>) mapper.textLines.primary;
        int resultIndex;
        if (lines.size() == 0) {
            resultIndex = 0;
        } else {
            EditRect line = (EditRect) lines.get(0);
            // Picks the first line whose bottom is at or below viewY. If the tap is under every
            // line, the loop ends on the last line.
            for (int i = 0; i < lines.size(); i++) {
                line = (EditRect) lines.get(i);
                if (viewY <= line.b) break;
            }
            // A tap left of the line's left edge snaps to the line start without measuring.
            if (viewX <= line.l) {
                resultIndex = line.start;
            } else {
                String fullText = mapperState.textBuffer.toString();
                int i = line.start;
                while (true) {
                    int lineEnd = line.end;
                    if (i >= lineEnd) {
                        i = lineEnd;
                        break;
                    }
                    float headWidth = paint.measureText(fullText, line.start, i);
                    int offset = i + 1;
                    // The caret lands before char i when x falls left of the midpoint between the
                    // widths of the line's prefix up to i and up to i + 1. For example, with
                    // line.l 100 and prefix widths 20 and 30, the threshold is 125: x = 124
                    // stops at i, and x = 126 moves on. Running past the last char puts the caret
                    // at line.end.
                    if (viewX < (headWidth + paint.measureText(fullText, line.start, offset)) * 0.5f + line.l) {
                        break;
                    }
                    i = offset;
                }
                resultIndex = i;
            }
        }
        // Clamped to the current buffer so a stale layout cannot return an offset past the text.
        return Math.max(0, Math.min(resultIndex, editState.textBuffer.length()));
    }

    public final void flushCursorOverlay() {
        if (cursorOverlay.a) cursorOverlay.updateCursorAnchorInfo();
    }

    // ── Native tasks ────────────────────────────────────────────────────────

    public final void requestPersist(TextBlock session) {
        // Only the first call while persistPending is set does anything. The draft text is taken
        // at call time.
        if (persistPending) return;
        EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
        if (docEngine == null || session == null || !session.isText()) return;
        persistPending = true;
        String draftText = editState.textBuffer.toString();
        Runnable task = new androidx.core.view.h1_2(this, docEngine, session, draftText, 5);
        taskQueue.enqueue(task, true);
    }

    public final void scheduleDragUpdate() {
        TextBlock session = editState.activeBlock;
        EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
        if (docEngine == null || session == null || !session.isText()) {
            moveScheduled = false;
            return;
        }
        // The touch point and drag target are copied when the task is built, so later moves do not
        // change a queued task.
        final float targetX = touchX;
        final float targetY = touchY;
        final TypedHolder target = dragInfo;
        PointF pagePoint = pageMapper.toPagePoint(targetX, targetY);
        Runnable task = new PointHitTask(this, docEngine, session, pagePoint, target, targetX, targetY);
        // A refused task clears moveScheduled so the next move schedules again.
        if (!taskQueue.enqueue(task, true)) {
            moveScheduled = false;
        }
    }

    public final void scheduleSelectionUpdate() {
        TextBlock session = editState.activeBlock;
        EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
        if (docEngine == null || session == null) {
            selectionScheduled = false;
            return;
        }
        // The task is built with the code-point range stored at scheduling time.
        Runnable task = new PageThumbnailLoadTask(this, docEngine, session, selectionStart, selectionEnd);
        taskQueue.enqueue(task, true);
    }

    public final void scheduleCaretRefresh() {
        TextBlock session = editState.activeBlock;
        if (session == null || !session.isText()) return;
        EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
        if (docEngine == null) return;
        // Queued with the current lineCount for the active text block. Without a text block or an
        // engine nothing is queued.
        Runnable action = new PageEditTask(this, docEngine, session, editState.lineCount);
        taskQueue.enqueue(action, true);
    }

    // ── Selection updates ───────────────────────────────────────────────────

    public final void updateSelectionRange() {
        TextBlock session = editState.activeBlock;
        SpannableStringBuilder textBuffer = editState.textBuffer;
        SymbolState selection = editState.selectionState;
        EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
        // Without a distinct selection on a text block, the selection rects are emptied and the
        // view redrawn right away.
        if (docEngine == null || session == null || !session.isText() || !selection.isDistinct()) {
            editState.charRects = new RectF[0];
            editorView.invalidate();
            return;
        }
        // Bounds are stored on every call, but a task is scheduled only when none is flagged as
        // pending.
        selectionStart = codePointCountUpTo(selection.min(), textBuffer);
        selectionEnd = codePointCountUpTo(selection.max(), textBuffer);
        if (!selectionScheduled) {
            selectionScheduled = true;
            scheduleSelectionUpdate();
        }
    }

    public final void replaceRange(int a, int b, String text) {
        if (!editState.isLoading) return;
        SpannableStringBuilder textBuffer = editState.textBuffer;
        int len = textBuffer.length();
        // Argument order does not matter and both ends are clamped. With a = 7, b = 3 and length
        // 5, the range is [3,5). A null text counts as a deletion.
        int min = Math.max(0, Math.min(Math.min(a, b), len));
        int max = Math.max(min, Math.min(Math.max(a, b), len));
        clearComposing();
        textBuffer.replace(min, max, text == null ? "" : text);
        // The caret ends after the inserted text, clamped to the new length.
        Selection.setSelection(textBuffer, Math.min(min + (text == null ? 0 : text.length()), textBuffer.length()));
    }

    // ── Blink cursor ────────────────────────────────────────────────────────

    public final void scheduleBlink() {
        // The caret becomes visible at once, and the blink timer is restarted so the next toggle
        // is a full 500 ms away.
        editState.isVisible = true;
        uiHandler.removeCallbacks(blinkRunnable);
        uiHandler.postDelayed(blinkRunnable, 500L);
        editorView.invalidate();
    }

    // ── Block selection ─────────────────────────────────────────────────────

    /**
     * Takes the block's text again from the engine after an undo or redo changed it under the
     * edit (UndoRedoRunner, when the live text can't be resynced in place): the block and the
     * edit buffer get the engine's text, the caret at its end. Without an engine the block's own
     * text is put back.
     */
    public final void reloadBlock(TextBlock block) {
        EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
        // A null answer from the engine also leaves block.text unchanged before the buffer reload
        // below.
        String text = docEngine != null ? docEngine.getBlockText(block.pageIndex, block.blockIndex) : null;
        if (text != null) {
            block.text = text;
        }
        composer.runSilently(new IndexedAction(8, this, block));
    }

    public final void selectBlock(TextBlock block) {
        // Selecting the block that is already being edited keeps its draw state and buffer, and
        // only the composing range is dropped.
        boolean sameBlock = block == editState.activeBlock && editState.isLoading;
        editState.setActiveBlock(block);
        // persister is reset when editState does not report multiple blocks.
        if (!editState.hasMultipleBlocks()) persister.reset();
        clearComposing();
        if (!sameBlock) editState.clearDrawState();
        // A new text block reloads the buffer, empties the glyph runs, and queues an engine task
        // for the block when an engine exists.
        if (block.isText() && !sameBlock) {
            Runnable task = new IndexedAction(8, this, block);
            composer.runSilently(task);
            editState.glyphRuns = new GlyphRun[0];
            EzPdfEditorEngine docEngine = documentHost.getDocumentEditor();
            if (docEngine != null && block.isText()) {
                Runnable action = new TaskRunnable(this, docEngine, block, 14);
                taskQueue.enqueue(action, true);
            }
        }
        Logger2.log("selectPageBlock " + BlockFormatter.describe(block) + " selectedBlock=" + editState.editState + " textLen=" + editState.textBuffer.length());
        refreshCallback.run();
    }

    public final void scheduleLayoutUpdate() {
        // The pending values are taken and reset first, so requests that arrive while this pass
        // runs start a new batch.
        int targetPos = pendingCaret;
        boolean moveAnchor = keepAnchor;
        pendingCaret = -1;
        keepAnchor = true;
        TextBlock session = editState.activeBlock;
        EzPdfEditorEngine engine = documentHost.getDocumentEditor();
        // Without a pending caret, a session, an engine or a native edit, the pass ends here and
        // layoutInProgress is cleared.
        if (targetPos < 0 || session == null || engine == null || !editState.isLoading || !editState.needsLayout) {
            layoutInProgress = false;
            return;
        }
        layoutInProgress = true;
        int nativePos = codePointCountUpTo(targetPos, editState.textBuffer);
        TextEditOverlay mapper = pageMapper;
        RectF viewBounds = mapper.getCharBounds(targetPos);
        // An empty rect at the origin means the char has no bounds, and then no page point is
        // sent. Otherwise the point is the left edge at mid-height, so bounds (10, 20, 18, 40)
        // give view point (10, 30).
        PointF pagePoint = viewBounds.isEmpty() && viewBounds.left == 0f && viewBounds.top == 0f
                ? null
                : mapper.toPagePoint(viewBounds.left, (viewBounds.top + viewBounds.bottom) * 0.5f);
        Runnable task = new SetCaretTask(this, engine, session, nativePos, pagePoint, targetPos, moveAnchor);
        // A refused task clears layoutInProgress so the next requestCaretMove can start a pass.
        if (!taskQueue.enqueue(task, true)) {
            layoutInProgress = false;
        }
    }

    public final GlyphRun[] convertRunIndices(GlyphRun[] runs) {
        // Null gives an empty array and an empty array is returned as is. Otherwise each run's
        // code-point start and end become buffer char offsets, and its other fields are copied
        // into a new run.
        if (runs == null) return new GlyphRun[0];
        if (runs.length == 0) return runs;
        GlyphRun[] displayRuns = new GlyphRun[runs.length];
        for (int i = 0; i < runs.length; i++) {
            GlyphRun run = runs[i];
            SpannableStringBuilder textBuffer = editState.textBuffer;
            int start = charIndexFromCodePoint(run.start, textBuffer);
            SpannableStringBuilder textBuffer2 = editState.textBuffer;
            int end = charIndexFromCodePoint(run.end, textBuffer2);
            displayRuns[i] = new GlyphRun(start, end, run.color, run.styleFlags, run.size, run.fontIndex);
        }
        return displayRuns;
    }
}
