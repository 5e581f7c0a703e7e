/*
 * Searches a PDF's page text for a phrase, ignoring case, and hands a list of match snippets to a
 * callback on the main thread. Callers get the shared instance from getSearchTextPDF, then call
 * initSearchResults, which swaps in an extractor for the given Uri and runs search on an
 * AsyncTask. search walks every page, collects each match offset with indexesOfIgnoreCase, and
 * turns each offset into a SearchResult through getPageResult. A null or blank query still opens
 * the new document and clears the old results, but no callback is made.
 */
package com.synedor.documentreader.wordoffice.extractor;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.synedor.documentreader.wordoffice.data.SearchResult;
import com.synedor.documentreader.wordoffice.manager.extractor.PdfExtractorFactory;

import java.util.ArrayList;
import java.util.List;

public class SearchTextPDF {
    private PdfExtractor pdfExtractor;
    private List<SearchResult> searchResults;
    private IOnGetResultSearch iOnGetResultSearch;
    Activity activity;
    public SearchTextPDF(Activity activity) {
        this.activity= activity;
    }
    /**
     * Holds the instance that getSearchTextPDF shares; it has the same name as the class.
     */
    private static SearchTextPDF SearchTextPDF;

    /**
     * Returns one shared instance. The activity passed on each call replaces the one kept before.
     */
    public static SearchTextPDF getSearchTextPDF(Activity activity) {
        if (SearchTextPDF == null)
            SearchTextPDF = new SearchTextPDF(activity);
        SearchTextPDF.activity = activity;
        return SearchTextPDF;
    }

    /**
     * Results are reset before the extractor is replaced, so old hits never outlive their
     * document.
     */
    private void initPdfExtractor(Uri uri) {
        this.searchResults = new ArrayList();
        // The previous document is closed on the serial executor the searches run on, so any
        // search still reading it finishes first.
        final PdfExtractor previous = this.pdfExtractor;
        if (previous != null) AsyncTask.SERIAL_EXECUTOR.execute(previous::close);
        this.pdfExtractor = PdfExtractorFactory.create(activity, uri);
    }


    public void initSearchResults(final String textToSearch,
                                  Uri uri,
                                  IOnGetResultSearch iOnGetResultSearch
                                  ) {
        initPdfExtractor(uri);
        // Returning here skips the callback entirely, so callers get no empty list for a blank
        // query.
        if (textToSearch == null || textToSearch.trim().isEmpty())
            return;

        new AsyncTask<String, Void, List<SearchResult>>() {
            @Override
            protected List<SearchResult> doInBackground(String... params) {
                // params[0] is the textToSearch passed to execute below.
                return search(params[0]);
            }

            @Override
            protected void onPostExecute(List<SearchResult> results) {
                // onPostExecute runs on the main thread, so the callback may touch UI directly.
                searchResults = results;
               iOnGetResultSearch.onGetResultSearch(searchResults);
                Log.e("xxx", "onPostExecute: "+results.size() );
            }
        }.execute(textToSearch);
    }

    private List<SearchResult> search(String textToSearch) {
        final List<SearchResult> results = new ArrayList();
        // A local copy keeps this loop on one document even if initPdfExtractor replaces the field
        // while the search runs.
        final PdfExtractor pdfExtractor = this.pdfExtractor;
        long startTime = System.currentTimeMillis();
        // Pages are numbered from 1 up to and including getPageCount.
        for (int page = 1; page <= pdfExtractor.getPageCount(); page++) {
            String text = pdfExtractor.getPageText(page);
            // Pages with no text or only whitespace are skipped.
            if (!(text.isEmpty() || text.trim().isEmpty())) {
                for (Integer intValue : indexesOfIgnoreCase(text, textToSearch)) {
                    results.add(getPageResult(textToSearch, intValue.intValue(), text, page, null));
                }
            }
        }
        Log.e("xxx", "getSearchResults: elapsed time: " + (((float) (System.currentTimeMillis() - startTime)) / 1000.0f) + "s");
        return results;
    }

    /**
     * Restarting at index + 1 finds overlapping matches: searching "aaa" for "aa" gives offsets 0
     * and 1. The query is never blank here, because initSearchResults returns first.
     */
    private List<Integer> indexesOfIgnoreCase(String text, String textToSearch) {
        List<Integer> result = new ArrayList();
        int index = text.toLowerCase().indexOf(textToSearch.toLowerCase());
        while (index != -1) {
            result.add(Integer.valueOf(index));
            index = text.toLowerCase().indexOf(textToSearch.toLowerCase(), index + 1);
        }
        return result;
    }

    // Builds a snippet around the match, trimmed to whole words where possible
    private SearchResult getPageResult(String textToSearch, int index, String text, int page, Integer betweenWordsCount) {
        int section;
        if (betweenWordsCount != null) {
            section = betweenWordsCount.intValue();
        } else {
            section = 40;
        }
        // Takes up to section characters on each side of the match. For example, with a
        // 200-character page, a match at 100 and a 5-character query, this gives text 60..145.
        String res = text.substring(Math.max(0, index - section), Math.min(text.length(), (index + textToSearch.length()) + section));
        // section now holds the match's offset inside res: 100 - 60 = 40 in that example, or just
        // index when the window is clipped at 0.
        section = index - Math.max(0, index - section);
        // Starts after the first space, but never past the match start.
        int start = Math.min(res.indexOf(" ") + 1 == 0 ? 0 : res.indexOf(" ") + 1, section);
        // Ends at the last space, but never before the match end (section + query length). The
        // whole window is kept when it has no space.
        String trimmedResult = res.substring(start, res.lastIndexOf(" ") == -1 ? res.length() : Math.max(res.lastIndexOf(" "), section + textToSearch.length()));
        // Match bounds are moved by start so they point into trimmedResult rather than res.
        return new SearchResult(index, section - start, (section + textToSearch.length()) - start, trimmedResult, page, false, false);
    }

    /**
     * Gets the full result list at once, after every page has been searched.
     */
    public interface IOnGetResultSearch{
        void onGetResultSearch(List<SearchResult> listResult);
    }
}
