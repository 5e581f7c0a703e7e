package com.pelnobex.pdf.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens a book file in the reader: the reader activity gets the file as its data and, when known,
 * the page to open at ("page").
 */
public final class ExtUtils {

    private ExtUtils() {
    }

    public static void showDocumentWithoutDialog(Context context, File file, String page) {
        showDocumentWithoutDialog(context, file, page, null);
    }

    /** Opens {@code file} in {@code viewer}, or in whichever app views its type when null. */
    public static void showDocumentWithoutDialog(Context context, File file, String page, Class<?> viewer) {
        context.startActivity(viewerIntent(context, file, page, viewer));
    }

    /**
     * Same as {@link #showDocumentWithoutDialog}, for a file another app handed over: the reader
     * is told so ("isFromHandle"), so leaving it goes through the handled-file flow.
     */
    public static void showHandleDocumentWithoutDialog(Context context, File file, String page, Class<?> viewer) {
        Intent intent = viewerIntent(context, file, page, viewer);
        intent.putExtra("isFromHandle", true);
        context.startActivity(intent);
    }

    public static Intent viewerIntent(Context context, File file, String page, Class<?> viewer) {
        Intent intent = viewer != null ? new Intent(context, viewer) : new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(file));
        if (page != null) {
            intent.putExtra("page", page);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
