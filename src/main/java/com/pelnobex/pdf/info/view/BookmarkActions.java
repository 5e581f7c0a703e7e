package com.pelnobex.pdf.info.view;

import com.pelnobex.pdf.info.presentation.BookmarksAdapter;
import com.pelnobex.pdf.info.wrapper.DocumentController;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Steps of the bookmarks list. The four sort steps are the list's four sort entries; each brings
 * its own comparator (by page, by name, by date, by book), so the step itself is the same: sort
 * the bookmarks and show them in that order.
 */
public final class BookmarkActions {
    private BookmarkActions() {
    }

    public static void applyFirstSort(List list, Comparator comparator, BookmarksAdapter adapter) {
        sortAndShow(list, comparator, adapter);
    }

    public static void applySecondSort(List list, Comparator comparator, BookmarksAdapter adapter) {
        sortAndShow(list, comparator, adapter);
    }

    public static void applyThirdSort(List list, Comparator comparator, BookmarksAdapter adapter) {
        sortAndShow(list, comparator, adapter);
    }

    public static void applyFourthSort(List list, Comparator comparator, BookmarksAdapter adapter) {
        sortAndShow(list, comparator, adapter);
    }

    @SuppressWarnings("unchecked")
    private static void sortAndShow(List list, Comparator comparator, BookmarksAdapter adapter) {
        Collections.sort(list, comparator);
        adapter.setItems(list);
    }

    /** After a bookmark was added or removed: the open page is shown again with its marks. */
    public static void onControllerRun(DocumentController controller) {
        controller.onGoToPage(controller.getCurentPage());
    }
}
