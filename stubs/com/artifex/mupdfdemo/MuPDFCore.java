// Stand-in for the MuPDF viewer demo classes (com.artifex.mupdfdemo), which no registry serves and whose
// native MuPDF library cannot load here: a PDF opened and rendered through the PDFBox-backed
// engine the app's own PDF core uses under test (nativestub.ezpdf.EzPdfNative).
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import nativestub.ezpdf.EzPdfNative;

/** One open PDF document: page count, page sizes and page rendering. */
public class MuPDFCore {
    private final long handle;
    private final int pageCount;

    /**
     * Opens the PDF at {@code path}.
     *
     * @throws Exception when the file cannot be read or is not a PDF that opens without a password
     */
    public MuPDFCore(Context context, String path) throws Exception {
        if (path == null) throw new Exception("Cannot open document: no path");
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new Exception("Cannot open document: " + path, e);
        }
        handle = EzPdfNative.open(data, null);
        if (handle == 0L || EzPdfNative.needsPassword(handle)) {
            EzPdfNative.close(handle);
            throw new Exception("Cannot open document: " + path);
        }
        pageCount = EzPdfNative.pageCount(handle);
    }

    /** Number of pages. */
    public int countPages() {
        return pageCount;
    }

    /** Size of page {@code page} (from 0) in points. */
    public PointF getPageSize(int page) {
        return new PointF(EzPdfNative.pageWidth(handle, page), EzPdfNative.pageHeight(handle, page));
    }

    /** Draws the whole of page {@code page} into {@code bitmap}; false when it cannot. */
    public boolean drawPage(Bitmap bitmap, int page) {
        return EzPdfNative.renderThumbnail(handle, page, bitmap);
    }

    /** Closes the document. */
    public void onDestroy() {
        EzPdfNative.close(handle);
    }
}
