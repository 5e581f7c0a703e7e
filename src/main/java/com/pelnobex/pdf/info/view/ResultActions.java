package com.pelnobex.pdf.info.view;

import android.view.View;

import com.pelnobex.pdf.info.wrapper.DocumentController;

/** Steps of the "go to page" dialog; {@code close} closes the dialog. */
public final class ResultActions {
    private ResultActions() {
    }

    /** Its "first page" button: the book goes back to its first page. */
    public static void onControllerClick(DocumentController controller, Runnable close, View view) {
        controller.onGoToPage(0);
        close.run();
    }

    /**
     * The page number typed (from 1): the book goes there and the dialog closes. A number outside
     * the book is not taken and the dialog stays open.
     */
    public static boolean onIntegerResult(DocumentController controller, Runnable close, int page) {
        if (page < 1 || page > controller.getPageCount()) {
            return false;
        }
        controller.onGoToPage(page - 1);
        close.run();
        return true;
    }
}
