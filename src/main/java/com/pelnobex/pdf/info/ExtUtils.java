package com.pelnobex.pdf.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import docs.scan.DocumentFileTypes;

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
        if (viewer != null) {
            intent.setData(Uri.fromFile(file));
        } else {
            // Another app can't open a file URI (Android 7 refuses to send one) and matches by
            // type: it gets a content URI of this app's provider, the file's type and a read grant.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file),
                    DocumentFileTypes.INSTANCE.getMimeType(file.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (page != null) {
            intent.putExtra("page", page);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
