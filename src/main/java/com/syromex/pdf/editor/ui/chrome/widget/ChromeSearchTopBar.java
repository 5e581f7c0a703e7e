package com.syromex.pdf.editor.ui.chrome.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.dispatch.PdfController;
import app.ui.listeners.SearchEditorActionListener;
import app.ui.listeners.SearchNavListener;
import app.ui.listeners.SearchTextWatcher;

import com.synedor.documentreader.wordoffice.R;

/**
 * Top bar of the viewer's text search: close, the query field, and previous / next match. Typing
 * updates the search ({@link SearchTextWatcher}), the keyboard's search key and the arrows move
 * between matches, close ends the search; all go to {@link #listener}, the viewer's mode
 * controller.
 */
public class ChromeSearchTopBar extends LinearLayout {
    public PdfController listener;
    /** Set while the query is changed from code, so the watcher does not start a new search. */
    public boolean updatingText;
    public final ImageButton closeButton;
    public final EditText queryField;
    public final ImageButton previousButton;
    public final ImageButton nextButton;

    public ChromeSearchTopBar(Context context) {
        this(context, null);
    }

    public ChromeSearchTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.chrome_surface_1));
        closeButton = button(context, R.drawable.chrome_ic_close, R.string.chrome_search_close, 2);
        queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setHint(R.string.chrome_search_hint);
        queryField.setInputType(InputType.TYPE_CLASS_TEXT);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setTextColor(ContextCompat.getColor(context, R.color.chrome_text));
        queryField.setBackground(null);
        queryField.addTextChangedListener(new SearchTextWatcher(this, 0));
        queryField.setOnEditorActionListener(new SearchEditorActionListener(this));
        previousButton = button(context, R.drawable.chrome_ic_search_previous, R.string.chrome_search_previous, 0);
        nextButton = button(context, R.drawable.chrome_ic_search_next, R.string.chrome_search_next, 1);
        int size = getResources().getDimensionPixelSize(R.dimen.chrome_touch_target);
        addView(closeButton, new LayoutParams(size, size));
        addView(queryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(previousButton, new LayoutParams(size, size));
        addView(nextButton, new LayoutParams(size, size));
        setSearchEnabled(false);
    }

    public ImageButton button(Context context, int icon, int label, int mode) {
        return ChromeViewTopBar.button(context, icon, label, new SearchNavListener(this, mode));
    }

    /** Previous and next work only with a query to search for. */
    public void setSearchEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        previousButton.setAlpha(enabled ? 1f : 0.4f);
        nextButton.setEnabled(enabled);
        nextButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /** Shows {@code query} in the field without starting a search for it. */
    public void setQuery(CharSequence query) {
        updatingText = true;
        try {
            queryField.setText(query);
            queryField.setSelection(queryField.length());
        } finally {
            updatingText = false;
        }
        setSearchEnabled(query != null && query.length() > 0);
    }
}
