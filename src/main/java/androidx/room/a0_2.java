package androidx.room;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;

import app.jaldetro.engine.CachedPage;
import app.jaldetro.engine.PageCacheEntry;
import app.jaldetro.engine.PageOpener;
import app.pdf.errors.PdfException;
import com.briteto.pdf.edit.EzPdfEditorPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;

/**
 * One holder with two uses, told apart by which constructor made it:
 * <ul>
 *   <li>() : a form widget's editable properties, filled by PdfFormWidgets.toWidgetProperties and
 *   the properties sheet and read back by updateWidgetProperties: b the field flags, c the name,
 *   d the tooltip, e the value and f the option labels (String[]).</li>
 *   <li>(key, leaf, chain): the certificate signer that AnnotationEditor.loadPkcs12Signer builds
 *   from a PKCS#12 entry and PdfSigner.sign uses. {@link #sign} turns the bytes a PDF signature
 *   covers into a detached CMS SignedData (the adbe.pkcs7.detached form), signed with SHA-256 and
 *   carrying the whole chain: a the private key, b the bytes to reserve for it, c the leaf
 *   certificate, d the chain.</li>
 *   <li>(opener): the native page cache of an EzPdfEditorEngine, used under the engine's lock:
 *   b counts edited pages closed before they were saved or undone, c the edit histories
 *   (page index to PageCacheEntry), d the redo steps each edited page has left
 *   (EzPdfEditorPage to Integer, by identity), e the {@link PageOpener}, f the pages open outside
 *   any history (CachedPage, least recently used first). The engine's acquirePage keeps c and f.</li>
 *   <li>(source): the JSON lexer app.util.TypedHolder reads a JSON tree with (kotlinx
 *   serialization's lexer, which the library keeps internal): b the current position in the
 *   source; {@link #B} peeks the next token, {@link #i} and {@link #j} consume one, {@link #m}
 *   and {@link #n} read a quoted or unquoted string, {@link #s} reports a syntax error.</li>
 * </ul>
 */
public final class a0_2 {
    private static final ASN1ObjectIdentifier SIGNED_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.2");
    private static final ASN1ObjectIdentifier DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");
    private static final ASN1ObjectIdentifier SHA256 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
    private static final ASN1ObjectIdentifier RSA = new ASN1ObjectIdentifier("1.2.840.113549.1.1.1");
    private static final ASN1ObjectIdentifier ECDSA_SHA256 = new ASN1ObjectIdentifier("1.2.840.10045.4.3.2");
    private static final ASN1ObjectIdentifier CONTENT_TYPE = new ASN1ObjectIdentifier("1.2.840.113549.1.9.3");
    private static final ASN1ObjectIdentifier MESSAGE_DIGEST = new ASN1ObjectIdentifier("1.2.840.113549.1.9.4");
    private static final ASN1ObjectIdentifier SIGNING_TIME = new ASN1ObjectIdentifier("1.2.840.113549.1.9.5");

    public Object a;
    /**
     * Properties: the widget's field flags. Signer: bytes to reserve in the PDF for the CMS blob,
     * the encoded chain plus 4 KB for the signature, attributes and ASN.1 framing; PdfSigner uses
     * it when it is larger than its default 16384.
     */
    public int b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;

    /** Page cache: the page the last edit was prepared on. */
    public int currentPage;

    /** An empty widget-properties holder; the caller fills b to f. */
    public a0_2() {
    }

    public a0_2(PrivateKey key, X509Certificate leaf, List<X509Certificate> chain) {
        this.a = key;
        this.c = leaf;
        this.d = chain;
        int size = 4096;
        for (X509Certificate certificate : chain) {
            try {
                size += certificate.getEncoded().length;
            } catch (Exception ignored) {
                // An unencodable certificate fails later, in G, with a clear error.
            }
        }
        this.b = size;
    }

    /**
     * Signer: the name the signature is made in, the leaf certificate's subject common name (CN),
     * or its whole subject when it has none; "" without a leaf certificate. AnnotationEditor puts
     * it in the signature's /Name and in the text stamp drawn when no signature image is given.
     */
    public String f() {
        if (!(c instanceof X509Certificate)) {
            return "";
        }
        javax.security.auth.x500.X500Principal subject = ((X509Certificate) c).getSubjectX500Principal();
        org.bouncycastle.asn1.x500.X500Name name = org.bouncycastle.asn1.x500.X500Name.getInstance(subject.getEncoded());
        org.bouncycastle.asn1.x500.RDN[] cn = name.getRDNs(org.bouncycastle.asn1.x500.style.BCStyle.CN);
        if (cn.length > 0 && cn[0].getFirst() != null) {
            return org.bouncycastle.asn1.x500.style.IETFUtils.valueToString(cn[0].getFirst().getValue());
        }
        return subject.getName();
    }

    /** An empty page cache whose pages are opened by opener. */
    public a0_2(PageOpener opener) {
        this.c = new HashMap<Integer, PageCacheEntry>();
        this.d = new IdentityHashMap<EzPdfEditorPage, Integer>();
        this.e = opener;
        this.f = new ArrayList<CachedPage>();
    }

    /**
     * Page cache: prepares page pageIndex for an edit. The page gets an edit history if it has none
     * (its open page becomes the first snapshot, or a fresh page is opened on the next
     * acquirePage); snapshots after the current one, left by undo, are closed, since a new edit
     * ends their redo; and the current snapshot's redo count starts again at 0.
     */
    @SuppressWarnings("unchecked")
    public void E(int pageIndex) {
        currentPage = pageIndex;
        HashMap<Integer, PageCacheEntry> histories = (HashMap<Integer, PageCacheEntry>) c;
        IdentityHashMap<EzPdfEditorPage, Integer> redoCounts = (IdentityHashMap<EzPdfEditorPage, Integer>) d;
        PageCacheEntry entry = histories.get(pageIndex);
        if (entry == null) {
            int version = ((PageOpener) e).documentVersion();
            entry = new PageCacheEntry(version);
            ArrayList<CachedPage> recent = (ArrayList<CachedPage>) f;
            for (int i = 0; i < recent.size(); i++) {
                CachedPage cached = recent.get(i);
                if (cached.pageIndex == pageIndex && cached.version == version && cached.page.nativeHandle != 0L) {
                    recent.remove(i);
                    entry.pages.add(cached.page);
                    break;
                }
            }
            entry.snapshotPending = entry.pages.isEmpty();
            histories.put(pageIndex, entry);
        }
        while (entry.pages.size() > entry.index + 1) {
            EzPdfEditorPage later = entry.pages.remove(entry.pages.size() - 1);
            redoCounts.remove(later);
            later.close();
        }
        if (!entry.pages.isEmpty()) {
            redoCounts.put(entry.pages.get(entry.index), 0);
        }
    }

    /**
     * Page cache: an image insert on pageIndex goes to a fresh snapshot, so undoing it steps back
     * to the page as it was before, whatever the earlier page object still holds.
     */
    @SuppressWarnings("unchecked")
    public void prepareImageInsert(int pageIndex) {
        E(pageIndex);
        ((HashMap<Integer, PageCacheEntry>) c).get(pageIndex).snapshotPending = true;
    }

    /**
     * Page cache: whether page can redo. A page whose undos this cache counted redoes only as many
     * steps as were undone; any other page answers for itself.
     */
    @SuppressWarnings("unchecked")
    public boolean c(EzPdfEditorPage page) {
        Integer left = ((IdentityHashMap<EzPdfEditorPage, Integer>) d).get(page);
        return page.canRedo() && (left == null || left > 0);
    }

    /** Page cache: the indices of the pages open now, with or without a history, each once. */
    @SuppressWarnings("unchecked")
    public int[] z() {
        LinkedHashSet<Integer> open = new LinkedHashSet<>(((HashMap<Integer, PageCacheEntry>) c).keySet());
        for (CachedPage cached : (ArrayList<CachedPage>) f) {
            open.add(cached.pageIndex);
        }
        int[] result = new int[open.size()];
        int i = 0;
        for (Integer pageIndex : open) {
            result[i++] = pageIndex;
        }
        return result;
    }

    /**
     * Page cache: whether page pageIndex is open at document version version, so its native state
     * matches the document.
     */
    @SuppressWarnings("unchecked")
    public boolean o(int pageIndex, int version) {
        PageCacheEntry entry = ((HashMap<Integer, PageCacheEntry>) c).get(pageIndex);
        if (entry != null) {
            return entry.version == version && !entry.pages.isEmpty();
        }
        for (CachedPage cached : (ArrayList<CachedPage>) f) {
            if (cached.pageIndex == pageIndex) {
                return cached.version == version && cached.page.nativeHandle != 0L;
            }
        }
        return false;
    }

    /** Page cache: closes every snapshot of a stale history; edited ones count in b. */
    @SuppressWarnings("unchecked")
    public void e(PageCacheEntry entry) {
        for (EzPdfEditorPage page : entry.pages) {
            if (page.canUndo()) {
                b++;
            }
            ((IdentityHashMap<EzPdfEditorPage, Integer>) d).remove(page);
            page.close();
        }
        entry.pages.clear();
    }

    /** Page cache: closes every open page, with or without a history, and forgets them. */
    @SuppressWarnings("unchecked")
    public void d() {
        HashMap<Integer, PageCacheEntry> histories = (HashMap<Integer, PageCacheEntry>) c;
        for (PageCacheEntry entry : histories.values()) {
            e(entry);
        }
        histories.clear();
        ArrayList<CachedPage> recent = (ArrayList<CachedPage>) f;
        for (CachedPage cached : recent) {
            if (cached.page.canUndo()) {
                b++;
            }
            cached.page.close();
        }
        recent.clear();
        ((IdentityHashMap<EzPdfEditorPage, Integer>) d).clear();
    }

    /**
     * Signs content (the PDF's byte ranges) and returns the DER ContentInfo. The signed attributes
     * hold the content type, the SHA-256 of content and the signing time; the signature covers
     * their DER SET encoding, as CMS requires. RSA and EC keys are supported.
     */
    public byte[] sign(byte[] content) throws PdfException {
        try {
            PrivateKey key = (PrivateKey) a;
            X509Certificate leaf = (X509Certificate) c;
            @SuppressWarnings("unchecked")
            List<X509Certificate> chain = (List<X509Certificate>) d;
            boolean ec = "EC".equalsIgnoreCase(key.getAlgorithm()) || "ECDSA".equalsIgnoreCase(key.getAlgorithm());
            DERSequence digestAlgorithm = new DERSequence(new ASN1Encodable[]{SHA256, DERNull.INSTANCE});
            DERSequence signatureAlgorithm = ec
                    ? new DERSequence(ECDSA_SHA256)
                    : new DERSequence(new ASN1Encodable[]{RSA, DERNull.INSTANCE});

            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content);
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            attributes.add(new DERSequence(new ASN1Encodable[]{CONTENT_TYPE, new DERSet(DATA)}));
            attributes.add(new DERSequence(new ASN1Encodable[]{SIGNING_TIME, new DERSet(new DERUTCTime(new Date()))}));
            attributes.add(new DERSequence(new ASN1Encodable[]{MESSAGE_DIGEST, new DERSet(new DEROctetString(digest))}));
            DERSet signedAttributes = new DERSet(attributes);

            Signature signature = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
            signature.initSign(key);
            signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
            byte[] signatureBytes = signature.sign();

            ASN1EncodableVector issuerAndSerial = new ASN1EncodableVector();
            issuerAndSerial.add(ASN1Primitive.fromByteArray(leaf.getIssuerX500Principal().getEncoded()));
            issuerAndSerial.add(new ASN1Integer(leaf.getSerialNumber()));

            ASN1EncodableVector signerInfo = new ASN1EncodableVector();
            signerInfo.add(new ASN1Integer(1));
            signerInfo.add(new DERSequence(issuerAndSerial));
            signerInfo.add(digestAlgorithm);
            signerInfo.add(new DERTaggedObject(false, 0, signedAttributes));
            signerInfo.add(signatureAlgorithm);
            signerInfo.add(new DEROctetString(signatureBytes));

            ASN1EncodableVector certificates = new ASN1EncodableVector();
            for (X509Certificate certificate : chain) {
                certificates.add(ASN1Primitive.fromByteArray(certificate.getEncoded()));
            }

            ASN1EncodableVector signedData = new ASN1EncodableVector();
            signedData.add(new ASN1Integer(1));
            signedData.add(new DERSet(digestAlgorithm));
            // Detached: the encapsulated content names the data type but carries no content.
            signedData.add(new DERSequence(DATA));
            signedData.add(new DERTaggedObject(false, 0, new DERSet(certificates)));
            signedData.add(new DERSet(new DERSequence(signerInfo)));

            ASN1EncodableVector contentInfo = new ASN1EncodableVector();
            contentInfo.add(SIGNED_DATA);
            contentInfo.add(new DERTaggedObject(true, 0, new DERSequence(signedData)));
            return new DERSequence(contentInfo).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new PdfException("could not build the CMS signature: " + e.getMessage(), e);
        }
    }

    // ---- JSON lexer ------------------------------------------------------------------------

    /** Token classes, as app.util.TypedHolder and app.parsing.tokenDescription number them. */
    private static final byte TC_OTHER = 0;
    private static final byte TC_STRING = 1;
    private static final byte TC_STRING_ESC = 2;
    private static final byte TC_WHITESPACE = 3;
    private static final byte TC_COMMA = 4;
    private static final byte TC_COLON = 5;
    private static final byte TC_BEGIN_OBJ = 6;
    private static final byte TC_END_OBJ = 7;
    private static final byte TC_BEGIN_LIST = 8;
    private static final byte TC_END_LIST = 9;
    private static final byte TC_EOF = 10;
    private static final byte TC_INVALID = 127;

    /** Lexer: the JSON text being read. */
    private String source;

    /** A JSON lexer over source, positioned at its start. */
    public a0_2(String source) {
        this.source = source;
        this.b = 0;
    }

    /** The token class of c: structural characters, quote, backslash, white space, else other. */
    private static byte tokenClass(char c) {
        switch (c) {
            case '"': return TC_STRING;
            case '\\': return TC_STRING_ESC;
            case ',': return TC_COMMA;
            case ':': return TC_COLON;
            case '{': return TC_BEGIN_OBJ;
            case '}': return TC_END_OBJ;
            case '[': return TC_BEGIN_LIST;
            case ']': return TC_END_LIST;
            case ' ': case '\t': case '\n': case '\r': return TC_WHITESPACE;
            default: return c < ' ' ? TC_INVALID : TC_OTHER;
        }
    }

    /** Lexer: moves b past white space and returns it (the source length at the end). */
    private int skipWhitespace() {
        int position = b;
        while (position < source.length() && tokenClass(source.charAt(position)) == TC_WHITESPACE) {
            position++;
        }
        b = position;
        return position;
    }

    /** Lexer: the class of the next token, without consuming it (10 at the end of the input). */
    public byte B() {
        int position = skipWhitespace();
        return position < source.length() ? tokenClass(source.charAt(position)) : TC_EOF;
    }

    /** Lexer: consumes the next token's first character and returns its class. */
    public byte i() {
        int position = skipWhitespace();
        if (position >= source.length()) {
            return TC_EOF;
        }
        b = position + 1;
        return tokenClass(source.charAt(position));
    }

    /** Lexer: consumes the next token, which must be of class expected, and returns it. */
    public byte j(byte expected) {
        byte token = i();
        if (token != expected) {
            String found = token != TC_EOF && b > 0 && b <= source.length() ? String.valueOf(source.charAt(b - 1)) : "EOF";
            int position = token == TC_EOF ? b : b - 1;
            s(this, "Expected " + app.parsing.TokenDescriptionKt.tokenDescription(expected) + ", but had '" + found
                    + "' instead", position, null, 4);
        }
        return token;
    }

    /**
     * Lexer: whether a value starts next (anything but the end of the input, a comma, a colon or
     * a closing bracket), after skipping white space.
     */
    public boolean b() {
        int position = skipWhitespace();
        if (position >= source.length()) {
            return false;
        }
        char c = source.charAt(position);
        return c != ',' && c != ':' && c != ']' && c != '}';
    }

    /** Lexer: reads a quoted string with its escapes resolved ("a\"b" gives a"b). */
    public String m() {
        j(TC_STRING);
        StringBuilder out = new StringBuilder();
        int position = b;
        while (true) {
            if (position >= source.length()) {
                b = position;
                s(this, "Expected quotation mark '\"', but had 'EOF' instead", position, null, 4);
            }
            char c = source.charAt(position);
            if (c == '"') {
                b = position + 1;
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
                position++;
                continue;
            }
            position++;
            if (position >= source.length()) {
                s(this, "Unexpected EOF after escape character", position, null, 4);
            }
            char escaped = source.charAt(position++);
            switch (escaped) {
                case '"': out.append('"'); break;
                case '\\': out.append('\\'); break;
                case '/': out.append('/'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u':
                    if (position + 4 > source.length()) {
                        s(this, "Unexpected EOF during unicode escape", position, null, 4);
                    }
                    try {
                        out.append((char) Integer.parseInt(source.substring(position, position + 4), 16));
                    } catch (NumberFormatException e) {
                        s(this, "Invalid unicode escape " + source.substring(position, position + 4), position, null, 4);
                    }
                    position += 4;
                    break;
                default:
                    s(this, "Invalid escaped char '" + escaped + "'", position - 1, null, 4);
            }
        }
    }

    /**
     * Lexer: reads an unquoted value (a number, true, false, null ...) up to the next white space
     * or structural character; a quoted one is read as by {@link #m}.
     */
    public String n() {
        if (B() == TC_STRING) {
            return m();
        }
        int start = skipWhitespace();
        int position = start;
        while (position < source.length() && tokenClass(source.charAt(position)) == TC_OTHER) {
            position++;
        }
        if (position == start) {
            String found = start < source.length() ? String.valueOf(source.charAt(start)) : "EOF";
            s(this, "Expected beginning of the string, but got " + found, start, null, 4);
        }
        b = position;
        return source.substring(start, position);
    }

    /**
     * Lexer: throws a SerializationException for a syntax error at position with an optional
     * hint, quoting the input. mask says which arguments take their defaults, as the Kotlin
     * default-argument call does: bit 2 the position (the current one), bit 4 the hint (none).
     */
    public static void s(a0_2 lexer, String message, int position, String hint, int mask) {
        if ((mask & 2) != 0) {
            position = lexer.b;
        }
        if ((mask & 4) != 0) {
            hint = "";
        }
        String text = "Unexpected JSON token at offset " + position + ": " + message;
        if (hint != null && !hint.isEmpty()) {
            text += "\n" + hint;
        }
        throw new kotlinx.serialization.SerializationException(text + "\nJSON input: " + lexer.source);
    }
}
