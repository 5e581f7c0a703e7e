// Stand-in for the native signing session of libezpdf behind com.briteto.pdf.sign.PdfSigner: under
// Robolectric this shadow gives its natives Java bodies through Apache PDFBox's external signing (an
// incremental revision with a reserved gap, the bytes to sign, then the CMS blob embedded).
// Register it with the package instrumented: shadows=nativestub.ezpdf.ShadowPdfSigner and
// instrumentedPackages=com.briteto.pdf (robolectric.properties).
package nativestub.ezpdf;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Java bodies for PdfSigner's signing session. */
@Implements(className = "com.briteto.pdf.sign.PdfSigner", isInAndroidSdk = false)
public class ShadowPdfSigner {
    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    /** One signing session: the document, the revision being written and what came of it. */
    private static final class Session {
        PDDocument document;
        PDSignature signature;
        ExternalSigningSupport external;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] content;
        byte[] result;
        int reserved;
        String error;
    }

    /**
     * Opens the PDF and starts an appended revision signing the unsigned signature field at the
     * rectangle (given from the page's top left, in points), or a new field there when none lies
     * there, with a gap of maxSigBytes for the CMS blob. A session is returned even when the
     * document cannot take it; nativeOk tells.
     */
    @Implementation
    protected static long nativePrepare(byte[] pdfBytes, int pageIndex, float rectLeft, float rectTop,
            float rectWidth, float rectHeight, String reason, String location, String contactInfo,
            String signingTimeOrEmpty, String password, String signerNameOrEmpty, int maxSigBytes) {
        Session s = new Session();
        s.reserved = maxSigBytes;
        try {
            s.document = PDDocument.load(pdfBytes, password == null ? "" : password);
            if (pageIndex < 0 || pageIndex >= s.document.getNumberOfPages()) {
                throw new IOException("page " + pageIndex + " is not in the document");
            }
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            if (signerNameOrEmpty != null && !signerNameOrEmpty.isEmpty()) signature.setName(signerNameOrEmpty);
            if (reason != null && !reason.isEmpty()) signature.setReason(reason);
            if (location != null && !location.isEmpty()) signature.setLocation(location);
            if (contactInfo != null && !contactInfo.isEmpty()) signature.setContactInfo(contactInfo);
            signature.setSignDate(signingTime(signingTimeOrEmpty));
            SignatureOptions options = new SignatureOptions();
            options.setPage(pageIndex);
            options.setPreferredSignatureSize(maxSigBytes);
            PDSignatureField unsigned = unsignedFieldAt(s.document.getPage(pageIndex), s.document.getSignatureFields(),
                    rectLeft + rectWidth / 2, rectTop + rectHeight / 2);
            if (unsigned != null) unsigned.getCOSObject().setItem(COSName.V, signature);
            s.document.addSignature(signature, options);
            placeWidget(s.document, signature, s.document.getPage(pageIndex), rectLeft, rectTop, rectWidth, rectHeight);
            s.signature = signature;
            s.external = s.document.saveIncrementalForExternalSigning(s.out);
            s.content = IOUtils.toByteArray(s.external.getContent());
        } catch (IOException | RuntimeException e) {
            s.error = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        long handle = NEXT.getAndIncrement();
        SESSIONS.put(handle, s);
        return handle;
    }

    /** An ISO-8601 time such as 2026-12-16T10:30:00Z, else now. */
    private static Calendar signingTime(String text) {
        Calendar calendar = Calendar.getInstance();
        if (text != null && !text.isEmpty()) {
            try {
                calendar = GregorianCalendar.from(OffsetDateTime.parse(text).toZonedDateTime());
            } catch (DateTimeParseException e) {
                // An unreadable time falls back to now, which is when the signature is made.
            }
        }
        return calendar;
    }

    /**
     * The unsigned signature field whose widget on the page holds the point (x, y from the page's
     * top left): addSignature then signs that field rather than making a new one. Null for none.
     */
    private static PDSignatureField unsignedFieldAt(PDPage page, List<PDSignatureField> fields, float x, float y)
            throws IOException {
        PDRectangle box = page.getCropBox();
        List<PDAnnotation> annotations = page.getAnnotations();
        for (PDSignatureField field : fields) {
            if (field.getSignature() != null) continue;
            for (PDAnnotationWidget widget : field.getWidgets()) {
                PDRectangle rect = widget.getRectangle();
                if (rect != null && annotations.contains(widget)
                        && rect.contains(box.getLowerLeftX() + x, box.getUpperRightY() - y)) return field;
            }
        }
        return null;
    }

    /** Gives the signature field's widget its place on the page (addSignature empties it). */
    private static void placeWidget(PDDocument document, PDSignature signature, PDPage page, float left, float top,
            float width, float height) throws IOException {
        if (width <= 0 || height <= 0) return;
        List<PDSignatureField> fields = document.getSignatureFields();
        for (PDSignatureField field : fields) {
            if (field.getSignature() != null && field.getSignature().getCOSObject() == signature.getCOSObject()) {
                PDRectangle box = page.getCropBox();
                PDAnnotationWidget widget = field.getWidgets().get(0);
                widget.setRectangle(new PDRectangle(box.getLowerLeftX() + left,
                        box.getUpperRightY() - top - height, width, height));
                widget.setPage(page);
            }
        }
    }

    @Implementation
    protected static boolean nativeOk(long handle) {
        Session s = SESSIONS.get(handle);
        return s != null && s.error == null;
    }

    @Implementation
    protected static String nativeError(long handle) {
        Session s = SESSIONS.get(handle);
        return s == null ? "no such signing session" : s.error;
    }

    @Implementation
    protected static int nativeReservedBytes(long handle) {
        Session s = SESSIONS.get(handle);
        return s == null ? 0 : s.reserved;
    }

    /** The bytes the signature covers (the whole revision less the gap). */
    @Implementation
    protected static byte[] nativeContentToSign(long handle) {
        Session s = SESSIONS.get(handle);
        return s == null ? null : s.content;
    }

    /** Writes the CMS blob into the gap; false (with the reason in nativeError) when it does not fit. */
    @Implementation
    protected static boolean nativeEmbed(long handle, byte[] cmsBlob) {
        Session s = SESSIONS.get(handle);
        if (s == null || s.external == null || s.result != null) return false;
        if (cmsBlob.length > s.reserved) {
            s.error = "the CMS blob of " + cmsBlob.length + " bytes does not fit the " + s.reserved + " reserved";
            return false;
        }
        try {
            s.external.setSignature(cmsBlob);
            s.result = s.out.toByteArray();
            return true;
        } catch (IOException e) {
            s.error = e.getMessage();
            return false;
        }
    }

    /** The signed PDF: the original bytes followed by the signed revision. */
    @Implementation
    protected static byte[] nativeResult(long handle) {
        Session s = SESSIONS.get(handle);
        return s == null ? null : s.result;
    }

    @Implementation
    protected static long[] nativeByteRange(long handle) {
        Session s = SESSIONS.get(handle);
        if (s == null || s.signature == null) return null;
        int[] range = s.signature.getByteRange();
        long[] out = new long[range.length];
        for (int i = 0; i < range.length; i++) out[i] = range[i];
        return out;
    }

    /** Whether a revision was prepared but no signature embedded yet. */
    @Implementation
    protected static boolean nativeHasUnsaved(long handle) {
        Session s = SESSIONS.get(handle);
        return s != null && s.external != null && s.result == null;
    }

    @Implementation
    protected static void nativeRelease(long handle) {
        Session s = SESSIONS.remove(handle);
        if (s != null && s.document != null) {
            try {
                s.document.close();
            } catch (IOException e) {
                // Closing only frees memory.
            }
        }
    }
}
