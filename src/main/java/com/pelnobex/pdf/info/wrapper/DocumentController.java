package com.pelnobex.pdf.info.wrapper;

import android.app.Activity;

import java.io.File;

/**
 * The open book as the reader's screens see it: the activity showing it, the book file, the page
 * on screen and the page count, and a way to move to another page. Pages count from 0.
 */
public abstract class DocumentController {
    protected final Activity activity;

    protected DocumentController(Activity activity) {
        this.activity = activity;
    }

    /** The activity that shows the book; menus, dialogs and intents start from it. */
    public Activity getActivity() {
        return activity;
    }

    /** The file of the open book. */
    public abstract File getCurrentBook();

    /** The page on screen, from 0. */
    public abstract int getCurentPage();

    /** How many pages the book has. */
    public abstract int getPageCount();

    /** Shows page {@code page} (from 0). */
    public abstract void onGoToPage(int page);
}
