package com.pelnobex.pdf.info.view;

import android.widget.CompoundButton;

import com.pelnobex.model.AppSP;
import com.pelnobex.model.AppState;
import com.pelnobex.pdf.info.wrapper.DocumentController;

/**
 * Switches of the reading settings that change how the open book is drawn; each change runs the
 * given refresh step, so the book shows it at once.
 */
public final class ToggleActions {
    private ToggleActions() {
    }

    /** Night reading: page colours are inverted while it is on; the open page stays on screen. */
    public static void onFirstControllerCheckedChange(Runnable refresh, DocumentController controller, CompoundButton button, boolean checked) {
        AppState.get().isDayNotInvert = !checked;
        refresh.run();
        controller.onGoToPage(controller.getCurentPage());
    }

    /** Book mode (page by page, readingMode 2) while on, continuous scroll (1) while off. */
    public static void onSecondControllerCheckedChange(Runnable refresh, DocumentController controller, CompoundButton button, boolean checked) {
        AppSP.get().readingMode = checked ? 2 : 1;
        refresh.run();
        controller.onGoToPage(controller.getCurentPage());
    }

    /** Any other switch: only the refresh step. */
    public static void onRunnableCheckedChange(Runnable refresh, CompoundButton button, boolean checked) {
        refresh.run();
    }
}
