/*
 * Defers one of four BookmarkActions sort routines until the Runnable is run. It bundles the list,
 * comparator and BookmarksAdapter so all three reach the chosen routine together. The mode picks
 * the routine, and nothing is sorted at construction time.
 */
package com.pelnobex.pdf.info.view;

import com.pelnobex.pdf.info.presentation.BookmarksAdapter;

import java.util.Comparator;
import java.util.List;

public final class BookmarkSortRunnable implements Runnable {
    public final int mode;
    public final BookmarksAdapter adapter;
    public final Comparator comparator;
    public final List list;

    public BookmarkSortRunnable(List l, Comparator c, BookmarksAdapter b, int m) {
        mode = m;
        list = l;
        comparator = c;
        adapter = b;
    }

    @Override
    public final void run() {
        // Modes 0, 1 and 2 each map to their own routine; any other value, such as 3 or -1, runs
        // applyFourthSort.
        switch (mode) {
            case 0:
                BookmarkActions.applyFirstSort(list, comparator, adapter);
                return;
            case 1:
                BookmarkActions.applySecondSort(list, comparator, adapter);
                return;
            case 2:
                BookmarkActions.applyThirdSort(list, comparator, adapter);
                return;
            default:
                BookmarkActions.applyFourthSort(list, comparator, adapter);
        }
    }
}
