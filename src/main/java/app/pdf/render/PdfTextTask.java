/*
 * Runs one of two background jobs on an AsyncTask, picked by the constructor used. Mode 0 reads
 * each page's glyph text from PdfCore, reports per-page progress to the activity's progress dialog
 * and caches the pages as a chat source. On the main thread that source opens a chat or summary
 * sheet, or an error dialog appears. Mode 1 searches each page for a keyword, turns the raw float
 * arrays into quads, and builds a capped match list plus a per-page map. On finish both are copied
 * into the BlockFormatter. Every shared field's runtime type depends on the mode.
 */
package app.pdf.render;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import annotation.AnnotQuad;
import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.PdfCore;
import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.feature.smartactions.DocumentChatBottomSheet;
import com.sysafen.ezteditor.feature.smartactions.DocumentChatContentStore;
import com.sysafen.ezteditor.feature.smartactions.DocumentChatSource;
import com.sysafen.ezteditor.feature.smartactions.DocumentSummaryBottomSheet;
import functions.Function1;
import formatting.BlockFormatter;
import state.SharedState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mode 0 extracts the text of every PDF page for a document action;
 * mode 1 searches every page for a keyword and collects the match quads.
 */
public final class PdfTextTask extends AsyncTask {

    /**
     * Set only by the constructors; every callback switches on it.
     */
    public final int mode;
    /**
     * DocumentActivity in mode 0, BlockFormatter in mode 1.
     */
    public final Object host;
    /**
     * Progress message string resource in mode 0; number of pages to search in mode 1.
     */
    public final int limit;
    /**
     * PdfCore in mode 0; in mode 1 the list of IntPair matches filled in the background.
     */
    public final Object data;
    /**
     * DocumentActionCallback in mode 0, search keyword in mode 1.
     */
    public final Object extra;
    /**
     * In mode 0 the document the task began for, compared on finish to detect a stale result; in
     * mode 1 the page-to-quads map.
     */
    public final Object pageSet;
    /**
     * In mode 0 these are the error dialog's title and message resources; in mode 1 both are
     * passed to computeIndex.
     */
    public final int titleRes;
    public final int messageRes;

    public PdfTextTask(DocumentActivity activity, PdfCore pdfCore, int progressRes, AnnotationSession document, DocumentActionCallback callback, int titleRes, int messageRes) {
        this.mode = 0;
        this.host = activity;
        this.data = pdfCore;
        this.limit = progressRes;
        this.pageSet = document;
        this.extra = callback;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    /**
     * The match list and page map start empty and are filled only by doInBackground.
     */
    public PdfTextTask(BlockFormatter blockFormatter, int limit, String keyword, int titleRes, int messageRes) {
        this.mode = 1;
        this.host = blockFormatter;
        this.limit = limit;
        this.extra = keyword;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.data = new ArrayList<>();
        this.pageSet = new HashMap<>();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            // Failures are returned, not thrown, so onPostExecute can branch on the result's type.
            case 0: {
                DocumentActivity activity = (DocumentActivity) this.host;
                try {
                    PdfCore pdfCore = (PdfCore) this.data;
                    if (pdfCore == null) {
                        throw new IllegalArgumentException("PDF document is unavailable");
                    }
                    int pageCount = pdfCore.pageCount();
                    ArrayList<String> pages = new ArrayList<>(pageCount);
                    for (int i2 = 0; i2 < pageCount; i2++) {
                        // An interrupt ends extraction through the catch below, which returns the
                        // exception as the result.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new IllegalStateException("PDF text extraction was cancelled");
                        }
                        pages.add(AnnotationUtils.buildTextFromCodePoints(pdfCore.textGlyphMeta(i2)));
                        // After page index 0 of 12 this reports {1, 12}.
                        publishProgress(new int[][]{{i2 + 1, pageCount}});
                    }
                    // A cancelled task's result goes to onCancelled, not onPostExecute.
                    if (isCancelled()) {
                        return new IllegalStateException("PDF text extraction was cancelled");
                    }
                    // All pages are flattened into one int stream; if nothing passes the filter,
                    // the ViewerStateException gets its own missing-text dialog.
                    if (pages.stream().flatMapToInt(new Function1(21)).noneMatch(new CharacterFilter(0))) {
                        return new ViewerStateException("No readable PDF text was extracted");
                    }
                    Context appContext = activity.getApplicationContext();
                    String str = activity.docTitle;
                    // A null title falls back to "Document.pdf".
                    return DocumentChatContentStore.cacheExtractedPages(appContext, str != null ? str : "Document.pdf", pages, "PDF");
                } catch (Exception e) {
                    return e;
                }
            }
            default: {
                // Stops at the page limit or as soon as the task is cancelled.
                for (int page = 0; page < this.limit && !isCancelled(); page++) {
                    AnnotationEditor annotationEditor = (AnnotationEditor) ((AnnotationSession) ((BlockFormatter) this.host).session);
                    String keyword = (String) this.extra;
                    float[][] pageData = annotationEditor.pdfCore.searchPage(page, keyword);
                    AnnotQuad[][] processedData;

                    // A null search result means the page has no hits.
                    if (pageData == null) {
                        processedData = new AnnotQuad[0][];
                    } else {
                        processedData = new AnnotQuad[pageData.length][];
                        for (int j = 0; j < pageData.length; j++) {
                            float[] rawQuads = pageData[j];
                            AnnotQuad[] quads;
                            // Each quad is eight floats: four corner points.
                            if (rawQuads == null || rawQuads.length < 8 || rawQuads.length % 8 != 0) {
                                // A malformed hit still takes its slot, holding EMPTY_QUADS, so
                                // the hit indexes stay aligned.
                                quads = AnnotQuad.EMPTY_QUADS;
                            } else {
                                // A 16-float hit yields two quads, read from offsets 0 and 8.
                                int quadCount = rawQuads.length / 8;
                                quads = new AnnotQuad[quadCount];

                                for (int k = 0; k < quadCount; k++) {
                                    int offset = k * 8;
                                    quads[k] = new AnnotQuad(
                                            rawQuads[offset], rawQuads[offset + 1],
                                            rawQuads[offset + 2], rawQuads[offset + 3],
                                            rawQuads[offset + 4], rawQuads[offset + 5],
                                            rawQuads[offset + 6], rawQuads[offset + 7]
                                    );
                                }
                            }
                            processedData[j] = quads;
                        }
                    }
                    // Only pages with at least one hit enter the map.
                    if (processedData.length != 0) {
                        ((HashMap) this.pageSet).put(Integer.valueOf(page), processedData);
                        int match = 0;
                        // Each hit becomes an IntPair of page and hit index, with at most 5000 in
                        // total; with 4998 stored and 5 new hits, only hits 0 and 1 are added.
                        while (match < processedData.length && ((ArrayList) this.data).size() < 5000) {
                            ((ArrayList) this.data).add(new IntPair(page, match));
                            match++;
                        }
                        // Once the cap is reached, no further pages are searched, though the map
                        // keeps every hit of the last page.
                        if (((ArrayList) this.data).size() >= 5000) {
                            break;
                        }
                    }
                }
                // TRUE unless cancelled.
                return Boolean.valueOf(!isCancelled());
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0: {
                DocumentActivity activity = (DocumentActivity) this.host;
                // The task reference and progress dialog are cleared before the staleness check,
                // so a stale result still releases them.
                activity.prepareTask = null;
                activity.dismissProgressDialog();
                // Results are dropped if the activity was destroyed or switched documents while
                // the task ran.
                if (activity.destroyed || activity.document != this.pageSet) {
                    return;
                }
                if (result instanceof DocumentChatSource) {
                    DocumentActionCallback callback = (DocumentActionCallback) this.extra;
                    DocumentChatSource source = (DocumentChatSource) result;
                    // Kind 3 opens the chat sheet; any other kind opens the summary sheet.
                    switch (callback.kind) {
                        case 3:
                            DocumentChatBottomSheet.show(callback.activity.getSupportFragmentManager(), source);
                            break;
                        default:
                            DocumentSummaryBottomSheet.show(callback.activity.getSupportFragmentManager(), source);
                            break;
                    }
                } else {
                    int titleRes2 = this.titleRes;
                    int messageRes2 = this.messageRes;
                    // Any result that is not a DocumentChatSource is an exception returned by
                    // doInBackground.
                    Throwable error = (Throwable) result;
                    // A ViewerStateException uses the fixed missing-text strings; other errors
                    // format errorText into the constructor's message resource.
                    new AlertDialog.Builder(activity).setTitle(error instanceof ViewerStateException ? R.string.chrome_pdf_text_missing_title : titleRes2).setMessage(error instanceof ViewerStateException ? activity.getString(R.string.chrome_pdf_text_missing_message) : activity.getString(messageRes2, activity.errorText(error))).setPositiveButton(R.string.chrome_sheet_close, null).show();
                }
                return;
            }
            default: {
                BlockFormatter blockFormatter = (BlockFormatter) this.host;
                blockFormatter.searchTask = null;
                HashMap<Integer, AnnotQuad[][]> hashMap = (HashMap) blockFormatter.resultsByPage;
                ArrayList<IntPair> list = (ArrayList) blockFormatter.matches;
                // If the search did not finish, the previous query's matches stay untouched.
                if (Boolean.TRUE.equals(result)) {
                    blockFormatter.query = (String) this.extra;
                    // The formatter's existing collections are refilled in place rather than
                    // replaced.
                    list.clear();
                    list.addAll((ArrayList) this.data);
                    hashMap.clear();
                    hashMap.putAll((HashMap) this.pageSet);
                    if (list.isEmpty()) {
                        // -1 marks that there is no current match.
                        blockFormatter.currentIndex = -1;
                        EndContentListener listener = (EndContentListener) blockFormatter.listener;
                        SharedState.current = null;
                        PdfViewBase pdfViewBase = listener.viewer.docView;
                        if (pdfViewBase != null) {
                            // The previous query's hits are no longer drawn.
                            pdfViewBase.clearSearchHighlights();
                            pdfViewBase.rebindPageViews();
                        }
                        listener.viewer.logPageChange(3, 0, 0);
                    } else {
                        // With matches present, the current index is recomputed from the two
                        // constructor values before the view refreshes.
                        blockFormatter.currentIndex = blockFormatter.computeIndex(this.titleRes, this.messageRes);
                        blockFormatter.refresh();
                        // The hits are listed in the search's results sheet.
                        ChromeLayoutManager chrome = ((EndContentListener) blockFormatter.listener).viewer.chromeHost;
                        if (chrome != null) {
                            chrome.host.showSearchResults();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        switch (this.mode) {
            case 0: {
                // The cast holds because the int[][] passed to publishProgress is itself the
                // varargs array.
                int[][] progress = (int[][]) values;
                // Malformed progress is ignored rather than indexed.
                if (progress.length == 0 || progress[0].length < 2) return;
                DocumentActivity activity = (DocumentActivity) this.host;
                if (activity.progressDialog != null) {
                    // Reports done and total pages, also formatted into the progress string
                    // resource held in limit.
                    activity.progressDialog.updateProgress(progress[0][0], progress[0][1], activity.getString(this.limit, new Object[]{progress[0][0], progress[0][1]}));
                    return;
                }
                return;
            }
            default: {
                super.onProgressUpdate(values);
                return;
            }
        }
    }

    @Override
    public void onCancelled(Object result) {
        switch (this.mode) {
            case 0: {
                DocumentActivity activity = (DocumentActivity) this.host;
                // Same cleanup as a finished extraction, but nothing is shown.
                activity.prepareTask = null;
                activity.dismissProgressDialog();
                return;
            }
            default: {
                super.onCancelled(result);
                return;
            }
        }
    }
}
