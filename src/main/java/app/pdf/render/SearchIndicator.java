package app.pdf.render;

import android.widget.EditText;

import com.synedor.documentreader.wordoffice.R;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeSearchTopBar;

/**
 * The search state shown on the search bar's query field: the viewer reports status 0 when the
 * query is edited (any earlier verdict no longer holds) and 3 when a finished search found no
 * match, which shows "No results" on the field until the query changes.
 */
public final class SearchIndicator {
    public final ChromeSearchTopBar searchBar;

    public SearchIndicator(ChromeSearchTopBar searchBar) {
        this.searchBar = searchBar;
    }

    /**
     * Shows search {@code status} for match {@code index} of {@code count}: 3 (nothing found)
     * marks the query field, every other status clears the mark.
     */
    public void update(int status, int index, int count) {
        EditText field = searchBar.queryField;
        field.setError(status == 3 ? field.getContext().getString(R.string.find_no_results) : null);
    }
}
