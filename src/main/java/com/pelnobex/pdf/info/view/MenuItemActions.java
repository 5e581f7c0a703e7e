package com.pelnobex.pdf.info.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.pelnobex.pdf.info.wrapper.DocumentController;

/**
 * The menu of a page in the book's page list; {@code page} is the page's place (from 0). Its
 * entries: go to the page, share a reference to it, copy that reference.
 */
public final class MenuItemActions {
    private MenuItemActions() {
    }

    public static boolean onFirstMenuItemClick(DocumentController controller, int page, MenuItem item) {
        controller.onGoToPage(page);
        return true;
    }

    public static boolean onSecondMenuItemClick(DocumentController controller, int page, MenuItem item) {
        Activity activity = controller.getActivity();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, pageReference(controller, page));
        activity.startActivity(Intent.createChooser(send, item.getTitle()));
        return true;
    }

    public static boolean onThirdMenuItemClick(DocumentController controller, int page, MenuItem item) {
        ClipboardManager clipboard = (ClipboardManager) controller.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(item.getTitle(), pageReference(controller, page)));
        return true;
    }

    /** "&lt;book file name&gt;, page N", N counted from 1 as the reader shows it. */
    private static String pageReference(DocumentController controller, int page) {
        return controller.getCurrentBook().getName() + ", page " + (page + 1);
    }
}
