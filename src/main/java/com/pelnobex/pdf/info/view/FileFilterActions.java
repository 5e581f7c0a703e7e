package com.pelnobex.pdf.info.view;

import android.view.View;
import android.widget.CompoundButton;

import com.pelnobex.pdf.info.ExtUtils;
import com.pelnobex.pdf.info.wrapper.DocumentController;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Which files the reader's file lists show: folders and book files, hidden ones (name starting
 * with a dot) only while {@link #showHidden} is on.
 */
public final class FileFilterActions {
    /** Book types the reader opens, by extension. */
    private static final String[] BOOK_EXTENSIONS = {".pdf", ".epub", ".fb2", ".txt", ".djvu", ".mobi", ".azw3", ".cbz", ".doc", ".docx", ".rtf"};

    public static volatile boolean showHidden;

    private FileFilterActions() {
    }

    /** Folders and book files pass; hidden ones only while {@link #showHidden} is on. */
    public static boolean acceptFile(File file) {
        if (file == null || (!showHidden && file.getName().startsWith("."))) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String ext : BOOK_EXTENSIONS) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The "show hidden files" switch. */
    public static void onOptionChanged(CompoundButton button, boolean checked) {
        showHidden = checked;
    }

    /**
     * "Next book": opens the book that follows the open one in its folder (by name, books the
     * filter passes only); nothing happens at the last one.
     */
    public static void onControllerClick(DocumentController controller, View view) {
        File current = controller.getCurrentBook();
        File[] books = current.getParentFile() == null ? null : current.getParentFile().listFiles(f -> f.isFile() && acceptFile(f));
        if (books == null) {
            return;
        }
        Arrays.sort(books);
        int at = Arrays.asList(books).indexOf(current);
        if (at >= 0 && at + 1 < books.length) {
            ExtUtils.showDocumentWithoutDialog(controller.getActivity(), books[at + 1], null);
        }
    }
}
