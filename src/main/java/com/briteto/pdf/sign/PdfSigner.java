/*
 * Signs a PDF in one call: sign opens a native session that reserves a gap of maxSigBytes, pulls
 * the bytes to sign, has the CMS signer sign them, embeds the blob and reads back the finished
 * file. The session handle lives in a PdfSigner so requireHandle and close guard it, and it is
 * released on success and on failure.
 */
package com.briteto.pdf.sign;

import androidx.room.a0_2;

import app.pdf.errors.PdfException;
import pdfsign.SignOptions;

/**
 * Signs a PDF by appending a signature revision in a native session: the session reserves a
 * gap, hands out the bytes to sign, and embeds the CMS blob produced for them.
 *
 * <p>Holds an open native session; {@link #close} (use try-with-resources) discards it.
 */
public final class PdfSigner implements AutoCloseable {
    /**
     * Native session handle; zero means none is held or it was already released.
     */
    public long handle;

    static {
        System.loadLibrary("pdfium");
        System.loadLibrary("ezpdf");
    }

    public static byte[] sign(byte[] pdfBytes, SignOptions options, a0_2 cmsSigner) {
        try {
            // For example, requested 16384 with cmsSigner.b of 20000 gives 20000, and with b of
            // 8000 stays 16384; any other request, such as 8192, is used as is.
            int requested = options.contentsSize;
            // With 16384 requested, the signer's own size takes over when it is larger
            int maxSigBytes = requested == 16384 ? Math.max(requested, cmsSigner.b) : requested;
            if (pdfBytes.length == 0) {
                throw new PdfException("no PDF bytes to sign");
            }
            if (maxSigBytes <= 0) {
                throw new PdfException("maxSigBytes must be > 0");
            }
            // The native call takes a width and height, so they are derived from the edges: left
            // 100 and right 300 give width 200; the password is passed empty.
            long session = nativePrepare(pdfBytes, options.page, options.left, options.top,
                    options.right - options.left, options.bottom - options.top, options.reason, options.location,
                    options.contactInfo, options.signingTime, "", options.signerName, maxSigBytes);
            // A zero handle means no session exists, so there is nothing to release.
            if (session == 0L) {
                throw new PdfException("could not allocate a signing session");
            }
            if (!nativeOk(session)) {
                String error = nativeError(session);
                // No PdfSigner owns the session yet, so it must be released here or it would never
                // be freed.
                nativeRelease(session);
                throw new PdfException(error == null || error.isEmpty()
                        ? "the document cannot take an appended signature revision" : error);
            }
            PdfSigner signer = new PdfSigner();
            signer.handle = session;
            byte[] result;
            try {
                byte[] content = nativeContentToSign(signer.requireHandle());
                if (content == null || content.length == 0) {
                    throw new PdfException("the signing session has no content to sign");
                }
                byte[] cms = cmsSigner.sign(content);
                if (cms == null || cms.length == 0) {
                    throw new PdfException("the signer produced no CMS blob");
                }
                if (cms.length == 0) {
                    throw new PdfException("the CMS blob is empty");
                }
                if (!nativeEmbed(signer.requireHandle(), cms)) {
                    // The error is read before close, while the handle is still valid.
                    String error = nativeError(signer.handle);
                    throw new PdfException(error == null || error.isEmpty()
                            ? "the CMS blob did not fit the reserved gap" : error);
                }
                result = nativeResult(signer.requireHandle());
                if (result == null || result.length == 0) {
                    throw new PdfException("the signing session produced no bytes");
                }
            } catch (Throwable e) {
                try {
                    signer.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
            // Released only after the result has been read out of the session.
            signer.close();
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resetting the handle to zero makes a second close a no-op instead of a double release.
     */
    @Override
    public final void close() {
        long handle = this.handle;
        if (handle != 0L) {
            nativeRelease(handle);
            this.handle = 0L;
        }
    }

    /**
     * Each native call after setup goes through this, so a closed session fails in Java instead of
     * passing zero to native code.
     */
    public final long requireHandle() {
        long handle = this.handle;
        if (handle == 0L) {
            throw new IllegalStateException("this PdfSigner session is closed");
        }
        return handle;
    }

    private static native long nativePrepare(byte[] pdfBytes, int pageIndex, float rectLeft,
                                             float rectTop, float rectWidth, float rectHeight,
                                             String reason, String location, String contactInfo,
                                             String signingTimeOrEmpty, String password,
                                             String signerNameOrEmpty, int maxSigBytes);
    private static native boolean nativeOk(long handle);
    private static native String nativeError(long handle);
    private static native int nativeReservedBytes(long handle);
    private static native byte[] nativeContentToSign(long handle);
    private static native boolean nativeEmbed(long handle, byte[] cmsBlob);
    private static native byte[] nativeResult(long handle);
    private static native long[] nativeByteRange(long handle);
    private static native boolean nativeHasUnsaved(long handle);
    private static native void nativeRelease(long handle);

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow.
        throw (T) thrown;
    }
}
