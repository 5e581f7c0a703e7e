/*
 * Declares native PDF queries that work through a long handle from nativeOpen, which takes the PDF
 * bytes and a password, with per-index lookups of strings, numbers and byte ranges; a static block
 * loads pdfium and then ezpdf when the class initializes.
 */
package com.briteto.pdf.sign;

/**
 * Reads the signatures already present in a PDF through native calls.
 */
public final class PdfSignatures implements AutoCloseable {
    static {
        System.loadLibrary("pdfium");
        System.loadLibrary("ezpdf");
    }

    private static native long nativeOpen(byte[] pdfBytes, String password);
    private static native void nativeClose(long handle);
    private static native int nativeCount(long handle);
    private static native String[] nativeStrings(long handle, int index);
    private static native int[] nativeNumbers(long handle, int index);
    private static native long nativeFileLength(long handle);
    private static native int[] nativeByteRange(long handle, int index);
    private static native boolean nativeHasUnsaved(long handle);

    @Override
    public void close() {
    }
}
