package pdfsign;

/**
 * What goes into a digital signature that {@code PdfSigner} appends to a PDF: the page and
 * rectangle (page units) of the signature's widget, the texts shown in signature panels, the
 * digest, and the bytes reserved for the CMS blob. Fields start empty; the signer fills them in.
 */
public final class SignOptions {

    /** Digest used when the caller names none: SHA-256, which every PDF reader verifies. */
    public static String defaultDigest() {
        return "SHA-256";
    }

    public int page;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public String reason = "";
    public String location = "";
    public String contactInfo = "";
    /** Signing time as a PDF date string; empty lets the engine stamp the current time. */
    public String signingTime = "";
    public String signerName = "";
    /** Name of the signature field to fill; empty makes a new field. */
    public String fieldName = "";
    public String digestAlgorithm = defaultDigest();
    /** Bytes reserved in the document for the CMS signature; 16384 lets the signer ask for more. */
    public int contentsSize = 16384;
}
