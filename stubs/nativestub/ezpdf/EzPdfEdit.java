// Stand-in for the saving and page work of the native libraries libpdfium and libezpdf behind
// com.briteto.pdf.PdfCore (see ShadowPdfCore), done by Apache PDFBox on the document EzPdfNative
// holds for the handle: saving (to a file descriptor, as bytes, compressed, with a password),
// encrypt/decrypt in place, reload; pages (rotate, insert blank, duplicate, delete, rearrange,
// append from another PDF, snapshot and restore one page).
package nativestub.ezpdf;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Saving and page natives. PDFBox writes a whole new file each time (save a signed document not
 * changed since its signing, which keeps its signed bytes): it cannot linearize, write
 * object or cross-reference streams, or subset fonts already embedded, so "linearize", the save
 * modes and "compressed" differ only in that compressing Flate-encodes every stream left raw.
 */
public final class EzPdfEdit {
    private EzPdfEdit() {
    }

    /**
     * A signed document reloaded (reloadFrom) to its signed bytes and to its rewrite as it was
     * then: while a save rewrites it the same, nothing changed and the signed bytes are saved.
     */
    private static final Map<PDDocument, byte[][]> SIGNED = Collections.synchronizedMap(new WeakHashMap<>());

    // ---- saving ------------------------------------------------------------------------------

    /**
     * The whole document as a PDF file, or null when it is not open or cannot be written; a
     * signed document not changed since it was reloaded keeps its signed bytes.
     */
    public static byte[] saveBytes(long handle) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null) return null;
        try {
            byte[] rewrite = rewrite(document);
            byte[][] signed = SIGNED.get(document);
            return signed != null && Arrays.equals(signed[1], rewrite) ? signed[0] : rewrite;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] rewrite(PDDocument document) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        return out.toByteArray();
    }

    /** Saves to the open file descriptor {@code fd}; the bytes written, or -1. */
    public static long saveToFd(long handle, int fd) {
        return writeFd(saveBytes(handle), fd);
    }

    /**
     * Writes data to the descriptor number the caller's ParcelFileDescriptor holds, without
     * closing it (its owner does). -1 for no data or a failed write.
     */
    static long writeFd(byte[] data, int fd) {
        if (data == null || fd < 0) return -1;
        try {
            FileDescriptor descriptor = new FileDescriptor();
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            field.setInt(descriptor, fd);
            OutputStream out = new FileOutputStream(descriptor);
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            return -1;
        }
    }

    /**
     * Flate-encodes every stream that has no filter yet, then saves; stats (when given) receive
     * the size before and after in [0] and [1].
     */
    public static byte[] compressToBytes(long handle, long[] stats) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null) return null;
        byte[] before = saveBytes(handle);
        try {
            for (COSObject object : document.getDocument().getObjects()) {
                COSBase base = object.getObject();
                if (!(base instanceof COSStream)) continue;
                COSStream stream = (COSStream) base;
                if (stream.getFilters() != null || COSName.XREF.equals(stream.getCOSName(COSName.TYPE))) continue;
                byte[] raw;
                try (InputStream in = stream.createRawInputStream()) {
                    raw = IOUtils.toByteArray(in);
                }
                try (OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE)) {
                    out.write(raw);
                }
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        byte[] after = saveBytes(handle);
        if (stats != null && stats.length >= 2 && before != null && after != null) {
            stats[0] = before.length;
            stats[1] = after.length;
        }
        return after;
    }

    /** Compresses, encrypts the copy with {@code password} when one is given, writes it to fd. */
    public static long saveCompressedToFd(long handle, String password, int fd, long[] stats) {
        byte[] data = compressToBytes(handle, stats);
        if (data != null && password != null && !password.isEmpty()) data = protectedCopy(data, password, password);
        return writeFd(data, fd);
    }

    /** Writes a copy locked with the passwords (AES-128); the open document stays unlocked. */
    public static long saveWithPasswordToFd(long handle, String userPassword, String ownerPassword, int fd) {
        byte[] data = saveBytes(handle);
        return writeFd(data == null ? null : protectedCopy(data, userPassword, ownerPassword), fd);
    }

    private static byte[] protectedCopy(byte[] data, String user, String owner) {
        try (PDDocument copy = PDDocument.load(data)) {
            protect(copy, user, owner);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy.save(out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void protect(PDDocument document, String user, String owner) throws IOException {
        StandardProtectionPolicy policy = new StandardProtectionPolicy(
                owner == null || owner.isEmpty() ? user : owner, user == null ? "" : user, new AccessPermission());
        policy.setEncryptionKeyLength(128);
        document.protect(policy);
    }

    /**
     * Locks the document with the passwords from its next save on: the saved file asks for the
     * user password (or opens with the owner one).
     */
    public static boolean encryptInPlace(long handle, String userPassword, String ownerPassword) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null) return false;
        try {
            document.setAllSecurityToBeRemoved(false);
            protect(document, userPassword, ownerPassword);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Saves without encryption from now on, once password opens the file (or it has none). */
    public static boolean decryptInPlace(long handle, String password) {
        if (!EzPdfNative.authenticate(handle, password)) return false;
        PDDocument document = EzPdfNative.document(handle);
        if (document == null) return false;
        document.setAllSecurityToBeRemoved(true);
        return true;
    }

    /** Replaces the open document by the PDF in data (opened with password). */
    public static boolean reloadFrom(long handle, byte[] data, String password) {
        if (EzPdfNative.document(handle) == null || data == null || data.length == 0) return false;
        try {
            PDDocument loaded = PDDocument.load(data, password == null ? "" : password);
            if (!loaded.getSignatureDictionaries().isEmpty()) SIGNED.put(loaded, new byte[][] {data, rewrite(loaded)});
            return EzPdfNative.replace(handle, loaded);
        } catch (IOException e) {
            return false;
        }
    }

    // ---- pages -------------------------------------------------------------------------------

    private static PDPage page(long handle, int pageIndex) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null || pageIndex < 0 || pageIndex >= document.getNumberOfPages()) return null;
        return document.getPage(pageIndex);
    }

    /**
     * Turns the page by delta quarter turns (0 only reads): [1 ok, 0, the rotation in quarter
     * turns], as PdfCore.rotatePage and pageRotation read it; null for no such page.
     */
    public static int[] rotatePage(long handle, int pageIndex, int delta) {
        PDPage page = page(handle, pageIndex);
        if (page == null) return null;
        int quarter = (((page.getRotation() / 90 + delta) % 4) + 4) % 4;
        if (delta != 0) page.setRotation(quarter * 90);
        return new int[] {1, 0, quarter};
    }

    /** Inserts an empty page of width x height points before page atIndex (at the end past it). */
    public static boolean insertBlankPage(long handle, int atIndex, float width, float height) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null || atIndex < 0 || !(width > 0) || !(height > 0)) return false;
        PDPage blank = new PDPage(new PDRectangle(width, height));
        if (atIndex >= document.getNumberOfPages()) {
            document.addPage(blank);
        } else {
            document.getPages().insertBefore(blank, document.getPage(atIndex));
        }
        return true;
    }

    /** Removes a page; the last page left is refused (a PDF keeps at least one). */
    public static boolean deletePage(long handle, int pageIndex) {
        PDDocument document = EzPdfNative.document(handle);
        if (page(handle, pageIndex) == null || document.getNumberOfPages() < 2) return false;
        document.removePage(pageIndex);
        return true;
    }

    /**
     * Puts a copy of the page right after it: same content and resources, its annotations copied
     * under new names (an annotation belongs to one page).
     */
    public static boolean duplicatePage(long handle, int pageIndex) {
        PDPage page = page(handle, pageIndex);
        if (page == null) return false;
        try {
            PDPage copy = new PDPage(copyDictionary(page.getCOSObject()));
            copy.getCOSObject().removeItem(COSName.PARENT);
            List<PDAnnotation> annots = new ArrayList<>();
            for (PDAnnotation annot : page.getAnnotations()) {
                if (COSName.WIDGET.getName().equals(annot.getSubtype())) continue;
                PDAnnotation clone = PDAnnotation.createAnnotation(copyDictionary(annot.getCOSObject()));
                clone.setAnnotationName(UUID.randomUUID().toString());
                clone.setPage(copy);
                annots.add(clone);
            }
            copy.setAnnotations(annots);
            EzPdfNative.document(handle).getPages().insertAfter(copy, page);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static COSDictionary copyDictionary(COSDictionary source) {
        COSDictionary copy = new COSDictionary();
        copy.addAll(source);
        return copy;
    }

    /**
     * Orders the pages as newOrder lists their old indices (a permutation of all of them) and
     * hands the document back under a new handle, which PdfCore keeps; 0 when refused.
     */
    public static long rearrangePages(long handle, int[] newOrder) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null || newOrder == null || newOrder.length != document.getNumberOfPages()) return 0;
        Set<Integer> seen = new HashSet<>();
        List<PDPage> pages = new ArrayList<>();
        for (int index : newOrder) {
            if (index < 0 || index >= newOrder.length || !seen.add(index)) return 0;
            pages.add(document.getPage(index));
        }
        for (int i = document.getNumberOfPages() - 1; i >= 0; i--) document.removePage(i);
        for (PDPage page : pages) document.addPage(page);
        return EzPdfNative.rehandle(handle);
    }

    /** Appends every page of the PDF in data (opened with password) after the last page. */
    public static boolean appendPagesFrom(long handle, byte[] data, String password) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null || data == null || data.length == 0) return false;
        try (PDDocument source = PDDocument.load(data, password == null ? "" : password)) {
            new PDFMergerUtility().appendDocument(document, source);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The page alone as a one-page PDF, for restorePage; null for no such page. */
    public static byte[] snapshotPage(long handle, int pageIndex) {
        PDPage page = page(handle, pageIndex);
        if (page == null) return null;
        try (PDDocument single = new PDDocument()) {
            single.importPage(page);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            single.save(out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Puts the page of a snapshot in place of page pageIndex. */
    public static boolean restorePage(long handle, byte[] snapshot, int pageIndex) {
        PDDocument document = EzPdfNative.document(handle);
        if (page(handle, pageIndex) == null || snapshot == null || snapshot.length == 0) return false;
        try (PDDocument source = PDDocument.load(snapshot)) {
            if (source.getNumberOfPages() < 1) return false;
            new PDFMergerUtility().appendDocument(document, source);
            PDPage restored = document.getPage(document.getNumberOfPages() - 1);
            document.removePage(document.getNumberOfPages() - 1);
            document.getPages().insertBefore(restored, document.getPage(pageIndex));
            document.removePage(pageIndex + 1);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

}
