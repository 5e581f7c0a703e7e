/*
 * Wraps a native PDF engine document, loaded from the pdfium and ezpdf libraries, behind Java
 * methods for opening, reading, rendering, editing and saving. Instance methods that reach the
 * engine first call requireHandle, so an instance works only while its handle is non-zero and
 * stops working after close. Read methods fetch flat primitive and string arrays from paired
 * native calls and unpack them by fixed strides into model objects, falling back to the shared
 * empty arrays when data is missing or short. Many mutating methods bump annotVersion or
 * structureVersion on success, and apart from close, rearrangePages is the only method that
 * changes the handle.
 */
package com.briteto.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.core.view.w_2;

import annot.Block;

import model.FieldPropertyUpdate;
import app.pdf.model.PdfAnnot;
import app.pdf.model.PdfAnnotStyle;
import app.pdf.model.PdfItemList;
import app.pdf.model.PdfLink;
import app.pdf.model.PdfOutlineItem;
import app.pdf.model.PdfWidgetInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import enums.Ordinals;

/**
 * AutoCloseable lets try-with-resources end in close, which frees the native document this
 * instance owns.
 */
public final class PdfCore implements AutoCloseable {
    /**
     * Zero-length results handed out instead of null when native data is absent or too short;
     * having no elements, one instance of each can be shared by every call.
     */
    public static final PdfLink[] emptyLinks;
    public static final Block[] emptyAnnots;
    public static final PdfWidgetInfo[] emptyWidgets;
    public static final float[][] emptyHits;
    public static final float[] emptyFloats;
    public static final int[] emptyInts;
    public static final PdfAnnot[] emptyEditors;

    static {
        // Both libraries load once, during class initialisation, before any native method below
        // can run; a failed load surfaces as UnsatisfiedLinkError from that initialisation.
        System.loadLibrary("pdfium");
        System.loadLibrary("ezpdf");
        emptyLinks = new PdfLink[0];
        emptyAnnots = new Block[0];
        emptyWidgets = new PdfWidgetInfo[0];
        emptyHits = new float[0][];
        emptyFloats = new float[0];
        emptyInts = new int[0];
        emptyEditors = new PdfAnnot[0];
    }

    /**
     * Native document pointer; 0 means closed or never opened, which requireHandle turns into
     * IllegalStateException. It is public and mutable: rearrangePages replaces it and close zeroes
     * it.
     */
    public long handle;
    /**
     * Advanced through noteAnnotChange after successful form-field creation and removal, signature
     * clearing, encryption, redaction, reply linking, line annotations, field property updates and
     * reload.
     */
    public int annotVersion;
    /**
     * Advanced on successful rotatePage, rearrangePages, reloadFrom, restorePage, insertBlankPage,
     * deletePage, duplicatePage and appendPagesFrom.
     */
    public int structureVersion;

    /**
     * Takes ownership of an already opened handle, which close later passes to nativeClose; a
     * handle of 0 gives an instance whose engine calls all throw.
     */
    public PdfCore(long handle) {
        this.handle = handle;
    }

    /**
     * Returns null, not an exception, for null or empty input and when the engine reports a zero
     * handle; the engine gets a null password.
     */
    public static PdfCore openBytes(byte[] data) {
        if (data == null || data.length == 0) return null;
        long h = nativeOpenBytes(data, null);
        return h == 0 ? null : new PdfCore(h);
    }

    /**
     * A non-positive length returns null before the stream is touched; as with openBytes, a zero
     * native handle also yields null.
     */
    public static PdfCore openStream(PdfSeekableStream stream, long length) {
        if (length <= 0) return null;
        long h = nativeOpenStream(stream, length, null);
        return h == 0 ? null : new PdfCore(h);
    }

    /**
     * Random UUID string used as the name of each annotation created below; the same string is
     * returned to the caller and is what the name-based methods such as deleteAnnot and
     * setAnnotRect expect.
     */
    public static String newAnnotId() {
        return UUID.randomUUID().toString();
    }

    public boolean needsPassword() {
        long h = requireHandle();
        return nativeNeedsPassword(h);
    }

    public boolean authenticate(String password) {
        return nativeAuthenticate(requireHandle(), password);
    }

    public int pageCount() {
        return nativePageCount(requireHandle());
    }

    /**
     * Titles and a parallel int array come from two native calls, each capped at 1000 items and
     * depth 3; meta[0] is a truncation flag, meta[1] a declared count, then one pair of ints per
     * item.
     */
    public PdfItemList getOutline() {
        long h = requireHandle();
        String[] titles = nativeGetOutlineTitles(h, 1000, 3);
        int[] meta = nativeGetOutlineMeta(h, 1000, 3);
        if (titles == null || meta == null || meta.length < 2) return PdfItemList.EMPTY;
        boolean truncated = meta[0] != 0;
        // Count is the least of the declared count, the titles present and the pairs that fit:
        // meta of length 8 with meta[1] = 5 and 4 titles gives min(min(5, 4), 3) = 3.
        int count = Math.min(Math.min(meta[1], titles.length), (meta.length - 2) / 2);
        // An empty but truncated result gets a fresh list flagged true; only the untruncated empty
        // case reuses PdfItemList.EMPTY.
        if (count <= 0) return truncated ? new PdfItemList(new ArrayList<>(), true) : PdfItemList.EMPTY;
        ArrayList<PdfOutlineItem> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Item i reads its pair at meta[2 + 2i] and meta[3 + 2i] and its title at titles[i];
            // for i = 1 that is meta[4], meta[5] and titles[1].
            out.add(new PdfOutlineItem(meta[2 + i * 2], titles[i], meta[3 + i * 2]));
        }
        return new PdfItemList(out, truncated);
    }

    public float pageWidth(int pageIndex) {
        return nativePageWidth(requireHandle(), pageIndex);
    }

    public float pageHeight(int pageIndex) {
        return nativePageHeight(requireHandle(), pageIndex);
    }

    public float[] pageSizes() {
        return nativePageSizes(requireHandle());
    }

    /**
     * Reads rotation through the rotate call with a zero delta, so no page changes and
     * structureVersion is left alone.
     */
    public int pageRotation(int pageIndex) {
        // A zero delta only queries the current rotation
        int[] result = nativeRotatePage(requireHandle(), pageIndex, 0);
        // result[0] is the success flag and result[2] the rotation; a null, short or failed result
        // reads as 0.
        if (result != null && result.length >= 3 && result[0] != 0) {
            // Normalises into 0..3 even for negative values: -1 gives (-1 % 4 + 4) % 4 = 3, and 5
            // gives (1 + 4) % 4 = 1.
            return (result[2] % 4 + 4) % 4;
        }
        return 0;
    }

    /**
     * Same native call with a real delta; on success structureVersion advances and result[1] and
     * result[2] go to the w_2 constructor, while a null, short or failed result returns null.
     */
    public w_2 rotatePage(int pageIndex, int delta) {
        int[] result = nativeRotatePage(requireHandle(), pageIndex, delta);
        if (result != null && result.length >= 3 && result[0] != 0) {
            structureVersion++;
            return new w_2(result[1], result[2]);
        }
        return null;
    }

    /**
     * A null bitmap returns false without calling the engine; tokenHandle is passed through
     * unchanged as the native call's last argument.
     */
    public boolean drawPage(int pageIndex, Bitmap bitmap, int pageW, int pageH, int startX, int startY,
            boolean withAnnots, long tokenHandle) {
        if (bitmap == null) return false;
        return nativeDrawPage(requireHandle(), pageIndex, bitmap, pageW, pageH, startX, startY, withAnnots, true, false,
                tokenHandle);
    }

    /**
     * Same native call as drawPage with the origin fixed at 0,0 and the third boolean passed as
     * true instead of false.
     */
    public boolean drawPageFull(int pageIndex, Bitmap bitmap, int pageW, int pageH, boolean withAnnots, long tokenHandle) {
        return nativeDrawPage(requireHandle(), pageIndex, bitmap, pageW, pageH, 0, 0, withAnnots, true, true, tokenHandle);
    }

    /**
     * A null bitmap returns 0 without calling the engine; otherwise the engine's int result comes
     * back unchanged.
     */
    public int drawTilePatch(int pageIndex, Bitmap bitmap, int pageW, int pageH, int startX, int startY,
            boolean withAnnots) {
        if (bitmap == null) return 0;
        return nativeDrawTilePatch(requireHandle(), pageIndex, bitmap, pageW, pageH, startX, startY, withAnnots, true);
    }

    /**
     * Asks the engine for a size that fits maxSize, allocates an ARGB_8888 bitmap of exactly that
     * size and renders into it; a non-positive maxSize, a null, short or non-positive size, or a
     * failed render all return null.
     */
    public Bitmap renderThumbnail(int pageIndex, int maxSize) {
        if (maxSize <= 0) return null;
        int[] size = nativeThumbSize(requireHandle(), pageIndex, maxSize);
        if (size != null && size.length >= 2) {
            int width = size[0];
            if (width > 0) {
                int height = size[1];
                if (height > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    if (!nativeRenderThumbnail(requireHandle(), pageIndex, bitmap)) {
                        // The bitmap never reaches the caller on failure, so recycling it here
                        // frees its pixel memory at once.
                        bitmap.recycle();
                        return null;
                    }
                    return bitmap;
                }
            }
        }
        return null;
    }

    public void setTile565(boolean high) {
        nativeSetTile565(requireHandle(), high);
    }

    public void setTileBudgetBytes(long bytes) {
        nativeSetTileBudgetBytes(requireHandle(), bytes);
    }

    public long tileSerial() {
        return nativeTileSerial(requireHandle());
    }

    /**
     * Passes lastSerial with 16 as the native timeoutMs argument and returns the engine's serial,
     * the same counter tileSerial reads.
     */
    public long waitTileSerial(long lastSerial) {
        return nativeWaitTileSerial(requireHandle(), lastSerial, 16);
    }

    public void setPageCacheCapacity(int capacity) {
        nativeSetPageCacheCapacity(requireHandle(), capacity);
    }

    /**
     * The token is the first Java argument but the last native one, and the constant true fills
     * one of the native boolean slots.
     */
    public void prefetchPageRaster(long token, int pageIndex, int pageW, int pageH, boolean withAnnots, boolean hp) {
        nativePrefetchPageRaster(requireHandle(), pageIndex, pageW, pageH, withAnnots, true, hp, token);
    }

    public void prefetchTileRegion(int pageIndex, int x0, int y0, int x1, int y1, int pageW, int pageH, boolean hp) {
        nativePrefetchTileRegion(requireHandle(), pageIndex, x0, y0, x1, y1, pageW, pageH, hp, true);
    }

    /**
     * Java takes the booleans before the raster size; the native call takes rasterW and rasterH
     * first, so the arguments are reordered here.
     */
    public boolean hasPageRaster(int pageIndex, boolean withAnnots, boolean hp, int rasterW, int rasterH) {
        return nativeHasPageRaster(requireHandle(), pageIndex, rasterW, rasterH, withAnnots, true, hp);
    }

    public boolean canCachePageRaster(int pageIndex, int maxBytes) {
        if (!nativeCanCachePageRaster(requireHandle(), pageIndex, maxBytes)) return false;
        return true;
    }

    /**
     * Passes false for the native linearize argument and returns the engine's long result
     * unchanged.
     */
    public long saveAutoToFd(int fd) {
        return nativeSaveAutoToFd(requireHandle(), false, fd);
    }

    /**
     * Mode 0 is passed through as 0; any other mode goes through Ordinals.ordinal first, and
     * linearize is always false.
     */
    public long saveToFd(int mode, int fd) {
        return nativeSaveToFd(requireHandle(), mode == 0 ? 0 : Ordinals.ordinal(mode), false, fd);
    }

    /**
     * Unpacks six floats per link from one native array, with URIs taken from a parallel string
     * array indexed by link.
     */
    public PdfLink[] getPageLinks(int pageIndex) {
        long h = requireHandle();
        float[] rects = nativeGetPageLinks(h, pageIndex);
        String[] uris = nativeGetPageLinkUris(h, pageIndex);
        if (rects == null || rects.length < 6) return emptyLinks;
        // Trailing floats short of a full record are dropped: 13 floats give 2 links.
        int n = rects.length / 6;
        PdfLink[] out = new PdfLink[n];
        for (int i = 0; i < n; i++) {
            int o = i * 6;
            RectF r = new RectF(rects[o], rects[o + 1], rects[o + 2], rects[o + 3]);
            // The destination arrives as a float and is truncated to int.
            int dest = (int) rects[o + 4];
            // The sixth float is a has-URI flag: above 0.5 with a non-null string at index i
            // yields that URI, otherwise the link gets an empty string, never null.
            String uri = rects[o + 5] > 0.5f && uris != null && i < uris.length && uris[i] != null ? uris[i] : "";
            out[i] = new PdfLink(dest, r, uri);
        }
        return out;
    }

    /**
     * A null from the engine becomes a fresh empty array rather than the shared sentinels above.
     */
    public String[] signedSignatureFields() {
        String[] names = nativeSignedSignatureFields(requireHandle());
        return names == null ? new String[0] : names;
    }

    /**
     * Five floats per annotation, four for the rectangle and one carrying an int, with a parallel
     * names array whose missing or null entries become empty strings.
     */
    public Block[] listAnnots(int pageIndex) {
        long h = requireHandle();
        float[] info = nativeListAnnotMeta(h, pageIndex);
        String[] names = nativeListAnnotNames(h, pageIndex);
        // Fewer than five floats, including null, returns the shared emptyAnnots; extra trailing
        // floats are ignored by the division below.
        if (info == null || info.length < 5) return emptyAnnots;
        int n = info.length / 5;
        Block[] out = new Block[n];
        for (int i = 0; i < n; i++) {
            int o = i * 5;
            RectF r = new RectF(info[o], info[o + 1], info[o + 2], info[o + 3]);
            String subtype = names != null && i < names.length && names[i] != null ? names[i] : "";
            out[i] = new Block((int) info[o + 4], r, subtype);
        }
        return out;
    }

    /**
     * Combines four native arrays: meta holds a count and then nine ints per editor, bounds seven
     * floats per editor, strings five per editor, and geometry a shared float pool that each
     * editor reaches through its own offset.
     */
    public PdfAnnot[] listEditors(int pageIndex) {
        long h = requireHandle();
        int[] meta = nativeListEditorMeta(h, pageIndex);
        if (meta == null || meta.length < 1) return emptyEditors;
        int count = meta[0];
        // Needs the full 1 + 9 * count ints because record i spans meta[9i + 1] through meta[9i +
        // 9]: count = 2 needs at least 19.
        if (count <= 0 || meta.length < count * 9 + 1) return emptyEditors;
        float[] bounds = nativeListEditorBounds(h, pageIndex);
        String[] strings = nativeListEditorStrings(h, pageIndex);
        // If bounds or strings lack a full record for every editor, the page yields no editors at
        // all rather than a partial list.
        if (bounds == null || bounds.length < count * 7 || strings == null || strings.length < count * 5) {
            return emptyEditors;
        }
        // Geometry may be null; every editor then gets null geometry arrays, while its other
        // fields are still filled.
        float[] geometry = nativeListEditorGeometry(h, pageIndex);
        PdfAnnot[] out = new PdfAnnot[count];
        for (int i = 0; i < count; i++) {
            int mo = i * 9;
            int bo = i * 7;
            int so = i * 5;
            int flags = meta[mo + 4];
            String first = strings[so];
            int kind = meta[mo + 5];
            int type = meta[mo + 1];
            RectF rect = new RectF(bounds[bo], bounds[bo + 1], bounds[bo + 2], bounds[bo + 3]);
            int color = meta[mo + 2];
            String fourth = strings[so + 3];
            String second = strings[so + 1];
            String third = strings[so + 2];
            float width = bounds[bo + 4];
            int index = meta[mo + 3];
            // Flag bits 1 and 4 go to PdfAnnot; 8, 16 and 64 go to the style; 0x20 decides whether
            // the extra value is read and 0x80 whether a box is looked for.
            boolean flag1 = (flags & 1) != 0;
            boolean flag4 = (flags & 4) != 0;
            String styleText = strings[so + 4];
            boolean flag8 = (flags & 8) != 0;
            boolean flag16 = (flags & 0x10) != 0;
            boolean hasExtraValue = (flags & 0x20) != 0;
            boolean flag64 = (flags & 0x40) != 0;
            boolean hasBox = (flags & 0x80) != 0;
            float styleValue = bounds[bo + 5];
            // bounds[bo + 6] is read only when bit 0x20 is set; otherwise the value passed on is
            // 0.
            float extraValue = hasExtraValue ? bounds[bo + 6] : 0.0F;
            // The ninth int of the record is this editor's offset into the geometry pool.
            int offset = meta[mo + 9];

            // Geometry record: three counts, then groups of 8 floats, paths of 2-float points,
            // single 2-float points and an optional 4-float box
            float[] quads = null;
            float[] pathPoints = null;
            int[] pathStarts = null;
            float[] points = null;
            float[] box = null;
            // A negative offset or one leaving no room for the three counts skips geometry, so all
            // five arrays stay null.
            if (geometry != null && offset >= 0 && offset + 3 <= geometry.length) {
                int pos = offset + 3;
                int quadCount = (int) geometry[offset];
                int pathCount = (int) geometry[offset + 1];
                int pointCount = (int) geometry[offset + 2];
                // A negative count invalidates the record; a zero count just skips that section.
                boolean valid = quadCount >= 0 && pathCount >= 0 && pointCount >= 0;
                if (valid && quadCount > 0) {
                    int len = quadCount * 8;
                    int end = pos + len;
                    if (end <= geometry.length) {
                        quads = new float[len];
                        System.arraycopy(geometry, pos, quads, 0, len);
                        pos = end;
                    } else {
                        valid = false;
                    }
                }
                if (valid && pathCount > 0) {
                    // First pass only walks each path's length prefix, so a path running past the
                    // end invalidates the record before anything is allocated; for two paths
                    // stored as [2, x, y, x, y, 1, x, y], scan moves pos to pos + 5 to pos + 8 and
                    // total becomes 3.
                    int scan = pos;
                    int scanned = 0;
                    int total = 0;
                    while (scanned < pathCount && valid) {
                        if (scan < geometry.length) {
                            int n = (int) geometry[scan];
                            if (n >= 0) {
                                int len = n * 2;
                                if (scan + 1 + len <= geometry.length) {
                                    total += n;
                                    scan += len + 1;
                                    scanned++;
                                    continue;
                                }
                            }
                        }
                        valid = false;
                        break;
                    }
                    // Second pass copies all points into one flat array; pathStarts[p] is the
                    // index of the path's first point, not its first float, so the example gives
                    // pathStarts {0, 2} and six floats.
                    if (valid && total > 0) {
                        pathPoints = new float[total * 2];
                        pathStarts = new int[pathCount];
                        int dst = 0;
                        for (int p = 0; p < pathCount; p++) {
                            int n = (int) geometry[pos];
                            pathStarts[p] = dst / 2;
                            int len = n * 2;
                            System.arraycopy(geometry, pos + 1, pathPoints, dst, len);
                            dst += len;
                            pos += len + 1;
                        }
                    } else {
                        // When every path is empty the cursor still jumps past the length
                        // prefixes, so points and box are read from the right place while the path
                        // arrays stay null.
                        pos = scan;
                    }
                }
                if (valid && pointCount > 0) {
                    int len = pointCount * 2;
                    int end = pos + len;
                    if (end <= geometry.length) {
                        points = new float[len];
                        System.arraycopy(geometry, pos, points, 0, len);
                        pos = end;
                    } else {
                        valid = false;
                    }
                }
                // A missing box is tolerated: with fewer than four floats left, box stays null and
                // the other sections are kept.
                if (valid && hasBox && pos + 4 <= geometry.length) {
                    box = new float[4];
                    box[0] = geometry[pos];
                    box[1] = geometry[pos + 1];
                    box[2] = geometry[pos + 2];
                    box[3] = geometry[pos + 3];
                }
                // Any invalid section discards every section of this editor, so partial geometry
                // never reaches PdfAnnotStyle.
                if (!valid) {
                    quads = null;
                    pathPoints = null;
                    pathStarts = null;
                    points = null;
                    box = null;
                }
            }
            int styleInt1 = meta[mo + 6];
            int styleInt2 = meta[mo + 7];
            int styleInt3 = meta[mo + 8];
            PdfAnnotStyle style = new PdfAnnotStyle(flag8, styleInt1, flag16, styleInt2, styleValue, hasExtraValue,
                    extraValue, flag64, styleInt3, quads, pathPoints, pathStarts, points, box, styleText);
            // The strings are passed in record order 0, 3, 1, 2, not in their stored order.
            out[i] = new PdfAnnot(first, kind, type, rect, color, fourth, second, third, width, index, flag1, flag4,
                    style);
        }
        return out;
    }

    /**
     * A negative index returns false without calling the engine.
     */
    public boolean deleteAnnotAt(int pageIndex, int annotIndex) {
        return annotIndex >= 0 && nativeDeleteAnnotAt(requireHandle(), pageIndex, annotIndex);
    }

    /**
     * For a non-negative index newRect is dereferenced, so it must not be null; a negative index
     * returns false.
     */
    public boolean setAnnotRectAt(int pageIndex, int annotIndex, RectF newRect) {
        if (annotIndex >= 0) {
            return nativeSetAnnotRectAt(requireHandle(), pageIndex, annotIndex,
                    newRect.left, newRect.top, newRect.right, newRect.bottom);
        }
        return false;
    }

    /**
     * Addresses the annotation by name instead of index; a null or empty name, or a null
     * rectangle, returns false without calling the engine.
     */
    public boolean setAnnotRect(int pageIndex, RectF rect, String annotName) {
        if (annotName != null && !annotName.isEmpty() && rect != null) {
            return nativeSetAnnotRect(requireHandle(), pageIndex, annotName, rect.left, rect.top, rect.right,
                    rect.bottom);
        }
        return false;
    }

    public boolean hasOutline() {
        return nativeHasOutline(requireHandle());
    }

    /**
     * meta[0] is the widget count followed by six ints per widget, bounds hold four floats per
     * widget, and strings are variable-length records read through the running cursor sp.
     */
    public PdfWidgetInfo[] listFormWidgets(int pageIndex) {
        long h = requireHandle();
        int[] meta = nativeListFormWidgetMeta(h, pageIndex);
        if (meta == null || meta.length < 1) return emptyWidgets;
        int n = meta[0];
        // Needs 1 + 6n ints: three widgets need at least 19.
        if (n <= 0 || meta.length < 1 + n * 6) return emptyWidgets;
        float[] rects = nativeListFormWidgetBounds(h, pageIndex);
        String[] strs = nativeListFormWidgetStrings(h, pageIndex);
        if (rects == null || rects.length < n * 4 || strs == null) return emptyWidgets;
        PdfWidgetInfo[] out = new PdfWidgetInfo[n];
        int sp = 0;
        for (int i = 0; i < n; i++) {
            int mo = 1 + i * 6;
            // The sixth int of each widget is its option count, which decides how many strings
            // this widget takes after its four fixed ones.
            int oc = meta[mo + 5];
            // If the strings run out, only the widgets built so far are returned: with n = 2 and
            // oc = 2 for the first, that one uses strings 0 to 5 and the second needs 4 + oc more
            // from index 6.
            if (sp + 4 + oc > strs.length) return Arrays.copyOf(out, i);
            String name = strs[sp++];
            String value = strs[sp++];
            String tip = strs[sp++];
            String extra = strs[sp++];
            ArrayList<String> options = new ArrayList<>(oc);
            for (int k = 0; k < oc; k++) options.add(strs[sp++]);
            int ro = i * 4;
            // meta[mo] and meta[mo + 1] go before and after the rectangle, meta[mo + 2] follows
            // the strings, and meta[mo + 3] and meta[mo + 4] become booleans when non-zero.
            out[i] = new PdfWidgetInfo(
                    meta[mo], new RectF(rects[ro], rects[ro + 1], rects[ro + 2], rects[ro + 3]),
                    meta[mo + 1], name, value, tip, meta[mo + 2],
                    meta[mo + 3] != 0, meta[mo + 4] != 0, options, extra);
        }
        return out;
    }

    /**
     * An empty order returns false before the engine is called; a null order throws
     * NullPointerException on its length.
     */
    public boolean rearrangePages(int[] order) {
        if (order.length == 0) return false;
        long h = requireHandle();
        // The engine answers with a separate handle for the reordered document, or 0 on failure,
        // in which case the current handle is kept.
        long nh = nativeRearrangePages(h, order);
        if (nh == 0) return false;
        // The new handle is stored before the old one is closed, so the field never holds a handle
        // that has already been freed.
        handle = nh;
        nativeClose(h);
        ++structureVersion;
        return true;
    }

    /**
     * Null data throws; empty data or a failed native reload returns false. The engine gets an
     * empty password, and both counters advance on success.
     */
    public boolean reloadFrom(byte[] data) {
        if (data.length == 0 || !nativeReloadFrom(requireHandle(), data, "")) {
            return false;
        }
        annotVersion++;
        structureVersion++;
        return true;
    }

    /**
     * annotName must not be null, since isEmpty is called on it; null contents are sent as an
     * empty string.
     */
    public boolean setAnnotContentsAt(int pageIndex, String annotName, String contents) {
        if (annotName.isEmpty()) return false;
        return nativeSetAnnotContents(requireHandle(), pageIndex, annotName, contents != null ? contents : "");
    }

    /**
     * Returns the engine's int result directly; setFormCheckboxFlagged differs only by passing
     * true as the native commit argument.
     */
    public int setFormCheckbox(int pageIndex, int widgetIndex) {
        return nativeToggleFormCheckbox(requireHandle(), pageIndex, widgetIndex, false);
    }

    public int setFormCheckboxFlagged(int pageIndex, int widgetIndex) {
        return nativeToggleFormCheckbox(requireHandle(), pageIndex, widgetIndex, true);
    }

    /**
     * The toggle state the document holds now for one widget: 1 checked, 0 unchecked, -1 when the
     * page lists no widget with that index. It is read afresh from the engine, so a caller can
     * tell whether a cached widget snapshot has fallen behind the document.
     */
    public int widgetState(int pageIndex, int widgetIndex) {
        // Each call rebuilds the page's whole widget list through three native calls and returns
        // the first widget whose index matches, so checking every widget this way costs work
        // quadratic in the widget count.
        for (PdfWidgetInfo info : listFormWidgets(pageIndex)) {
            if (info.index == widgetIndex) {
                return info.checked ? 1 : 0;
            }
        }
        return -1;
    }

    /**
     * Passes false as the native commit argument; the Flagged variant below passes true.
     */
    public boolean setFormChoice(int pageIndex, int widgetIndex, int choice) {
        return nativeSetFormChoice(requireHandle(), pageIndex, widgetIndex, choice, false);
    }

    public boolean setFormChoiceFlagged(int pageIndex, int widgetIndex, int choice) {
        return nativeSetFormChoice(requireHandle(), pageIndex, widgetIndex, choice, true);
    }

    /**
     * Text goes to the engine as given, null included; setFormTextFlagged replaces null with an
     * empty string and passes true as commit.
     */
    public boolean setFormText(int pageIndex, int widgetIndex, String text) {
        return nativeSetFormText(requireHandle(), pageIndex, widgetIndex, text, false);
    }

    /**
     * Returns the engine's bytes unchanged; restorePage takes the same byte form back.
     */
    public byte[] snapshotPage(int pageIndex) {
        return nativeSnapshotPage(requireHandle(), pageIndex);
    }

    /**
     * A null or empty snapshot returns false; the native call takes the snapshot before the page
     * index, the reverse of this method's order.
     */
    public boolean restorePage(int pageIndex, byte[] snapshot) {
        if (snapshot != null && snapshot.length != 0) {
            boolean ok = nativeRestorePage(requireHandle(), snapshot, pageIndex);
            noteStructureChange(ok);
            return ok;
        }
        return false;
    }

    /**
     * Java takes width and height first, while the native call takes atIndex first; success
     * advances structureVersion.
     */
    public boolean insertBlankPage(float width, float height, int atIndex) {
        boolean ok = nativeInsertBlankPage(requireHandle(), atIndex, width, height);
        if (ok) ++structureVersion;
        return ok;
    }

    public boolean deletePage(int pageIndex) {
        boolean ok = nativeDeletePage(requireHandle(), pageIndex);
        noteStructureChange(ok);
        return ok;
    }

    public boolean duplicatePage(int pageIndex) {
        boolean ok = nativeDuplicatePage(requireHandle(), pageIndex);
        noteStructureChange(ok);
        return ok;
    }

    /**
     * Null data throws on its length and empty data returns false; the engine gets a null
     * password.
     */
    public boolean appendPagesFrom(byte[] data) {
        if (data.length == 0) {
            return false;
        }
        boolean ok = nativeAppendPagesFrom(requireHandle(), data, null);
        noteStructureChange(ok);
        return ok;
    }

    /**
     * Passes false for linearize and leaves both counters unchanged.
     */
    public final byte[] saveAuto() {
        long h = requireHandle();
        return nativeSaveAuto(h, false);
    }

    /**
     * Passes null for the native stats array, so no statistics are collected here.
     */
    public final byte[] compressToBytes() {
        return nativeCompressToBytes(requireHandle(), null);
    }

    /**
     * Render tokens are native handles that belong to no document; drawPage and drawPageFull pass
     * one through, and the two methods below take it back.
     */
    public static long newRenderToken() {
        return nativeNewRenderToken();
    }

    public static void releaseRenderToken(long tokenHandle) {
        nativeReleaseRenderToken(tokenHandle);
    }

    public static void abortRenderToken(long tokenHandle) {
        nativeAbortRenderToken(tokenHandle);
    }

    /**
     * A null from the engine becomes an empty string, so callers never get null.
     */
    public String copyText(int pageIndex, float x0, float y0, float x1, float y1) {
        String text = nativeCopyText(requireHandle(), pageIndex, x0, y0, x1, y1);
        return text == null ? "" : text;
    }

    public String getTitle() {
        String title = nativeGetTitle(requireHandle());
        return title == null ? "" : title;
    }

    /**
     * A null or empty query returns the shared emptyHits without a native call; false is passed
     * for the native matchCase argument.
     */
    public float[][] searchPage(int pageIndex, String query) {
        if (query == null || query.isEmpty()) return emptyHits;
        long h = requireHandle();
        float[][] hits = nativeSearchPage(h, pageIndex, query, false);
        return hits == null ? emptyHits : hits;
    }

    /**
     * This and the next three text queries turn a null native result into the shared empty array
     * of the matching type.
     */
    public float[] textLineMeta(int pageIndex) {
        long h = requireHandle();
        float[] meta = nativeTextLineMeta(h, pageIndex);
        return meta == null ? emptyFloats : meta;
    }

    public int[] textGlyphMeta(int pageIndex) {
        long h = requireHandle();
        int[] meta = nativeTextGlyphMeta(h, pageIndex);
        return meta == null ? emptyInts : meta;
    }

    public float[] textGlyphQuads(int pageIndex) {
        long h = requireHandle();
        float[] quads = nativeTextGlyphQuads(h, pageIndex);
        return quads == null ? emptyFloats : quads;
    }

    public float[] highlightQuads(int pageIndex, float x0, float y0, float x1, float y1) {
        long h = requireHandle();
        float[] quads = nativeHighlightQuads(h, pageIndex, x0, y0, x1, y1);
        return quads == null ? emptyFloats : quads;
    }

    public static boolean cosAvailable() {
        return nativeCosAvailable();
    }

    /**
     * The engine's int result is discarded.
     */
    public void prepareFormCalc(int total) {
        long h = requireHandle();
        nativeFormCalcPrepare(h, total);
    }

    public boolean setFormTextFlagged(int pageIndex, int widgetIndex, String text) {
        return nativeSetFormText(requireHandle(), pageIndex, widgetIndex, text != null ? text : "", true);
    }

    /**
     * The call is refused only when both the partial name, with null counting as empty, and the
     * export value are empty; a null partial name is sent as an empty string.
     */
    public boolean removeWidgetField(int pageIndex, String partialName, String exportValue) {
        long h;
        if ((partialName != null ? partialName : "").isEmpty() && exportValue.isEmpty()) return false;
        h = requireHandle();
        boolean z = nativeRemoveWidgetField(h, pageIndex, partialName != null ? partialName : "", exportValue);
        noteAnnotChange(z);
        return z;
    }

    /**
     * Same guard and null handling as removeWidgetField; success advances annotVersion.
     */
    public boolean clearSignatureField(int pageIndex, String partialName, String exportValue) {
        boolean z = (partialName != null ? partialName : "").isEmpty() && exportValue.isEmpty();
        if (z) return false;
        long h = this.requireHandle();
        boolean cleared = PdfCore.nativeClearSignatureField(h, pageIndex, partialName != null ? partialName : "",
                exportValue);
        this.noteAnnotChange(cleared);
        return cleared;
    }

    /**
     * A negative index returns false; otherwise rect is dereferenced and must not be null.
     */
    public boolean setWidgetRect(int pageIndex, int widgetIndex, RectF rect) {
        if (widgetIndex >= 0) {
            return nativeSetWidgetRect(requireHandle(), pageIndex, widgetIndex, rect.left, rect.top, rect.right,
                    rect.bottom);
        }
        return false;
    }

    public boolean deleteWidgetAt(int pageIndex, int widgetIndex) {
        return widgetIndex >= 0 && nativeDeleteWidgetAt(requireHandle(), pageIndex, widgetIndex);
    }

    /**
     * Null passwords become empty strings; a comma in either one, or both empty, returns false
     * before the engine is called: a user password of "a,b" is refused outright.
     */
    public boolean encryptInPlace(String userPassword, String ownerPassword) {
        String user = userPassword == null ? "" : userPassword;
        String owner = ownerPassword == null ? "" : ownerPassword;
        if (user.indexOf(',') >= 0 || owner.indexOf(',') >= 0) return false;
        if (user.isEmpty() && owner.isEmpty()) return false;
        boolean ok = nativeEncryptInPlace(requireHandle(), user, owner);
        noteAnnotChange(ok);
        return ok;
    }

    /**
     * Passes true for the native flatten argument; success advances annotVersion.
     */
    public boolean applyAllRedactions() {
        boolean ok = nativeApplyAllRedactions(requireHandle(), true);
        noteAnnotChange(ok);
        return ok;
    }

    /**
     * quads must be whole groups of eight floats (four x,y points each), at least one group: 12
     * floats are refused. The name is generated only once the input passes that check.
     */
    public String addRedactAnnot(int pageIndex, float[] quads) {
        if (quads != null && quads.length >= 8 && quads.length % 8 == 0) {
            String name = newAnnotId();
            if (nativeAddRedactAnnot(requireHandle(), pageIndex, quads, name)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Normalises the rectangle before building the quad, so rect(10, 50, 30, 20) gives left 10,
     * top 20, right 30, bottom 50 and the points (10,20), (30,20), (10,50), (30,50). rect must not
     * be null.
     */
    public String addRedactRect(RectF rect, int pageIndex) {
        float left = Math.min(rect.left, rect.right);
        float top = Math.min(rect.top, rect.bottom);
        float right = Math.max(rect.left, rect.right);
        float bottom = Math.max(rect.top, rect.bottom);
        return addRedactAnnot(pageIndex, new float[]{left, top, right, top, left, bottom, right, bottom});
    }

    /**
     * A null fill colour is sent as hasFill false with 0 in the colour slot; rect must not be
     * null.
     */
    public String addShapeAnnot(int shapeType, int pageIndex, RectF rect, int strokeColor, Integer fillColor,
            float strokeWidth) {
        String name = newAnnotId();
        boolean hasFill = fillColor != null;
        if (nativeAddShapeAnnot(requireHandle(), pageIndex, shapeType, rect.left, rect.top, rect.right, rect.bottom,
                strokeColor, hasFill, hasFill ? fillColor.intValue() : 0, strokeWidth, name)) {
            return name;
        }
        return null;
    }

    /**
     * Null text is sent as an empty string; the generated name is returned only if the engine
     * accepts the note.
     */
    public String addStickyNote(int pageIndex, String text, float x, float y) {
        String name = newAnnotId();
        if (nativeAddStickyNote(requireHandle(), pageIndex, x, y, text == null ? "" : text, name)) {
            return name;
        }
        return null;
    }

    /**
     * annotName must not be null; a null tint is sent as hasTint false with 0.
     */
    public boolean replaceStampBitmap(int pageIndex, String annotName, Bitmap bitmap, Integer tint) {
        if (!annotName.isEmpty() && bitmap != null) {
            return nativeReplaceStampBitmap(requireHandle(), pageIndex, annotName, bitmap, tint != null,
                    tint != null ? tint.intValue() : 0);
        }
        return false;
    }

    /**
     * A null or empty field name returns false; otherwise rect must not be null, and success
     * advances annotVersion.
     */
    public boolean addTextField(int pageIndex, RectF rect, String fieldName) {
        if (fieldName != null && !fieldName.isEmpty()) {
            boolean ok = nativeAddTextField(requireHandle(), pageIndex, rect.left, rect.top, rect.right, rect.bottom,
                    fieldName);
            noteAnnotChange(ok);
            return ok;
        }
        return false;
    }

    /**
     * Rejects a null rect, a null bitmap, or a null or empty label before generating a name.
     */
    public String addVisualStamp(int pageIndex, RectF rect, Bitmap bitmap, String label) {
        if (rect != null && bitmap != null && label != null && !label.isEmpty()) {
            String name = newAnnotId();
            if (nativeAddVisualStamp(requireHandle(), pageIndex, rect.left, rect.top, rect.right, rect.bottom, bitmap,
                    label, name)) {
                return name;
            }
        }
        return null;
    }

    public boolean deleteAnnot(int pageIndex, String annotName) {
        if (annotName != null && !annotName.isEmpty()) {
            return nativeDeleteAnnot(requireHandle(), pageIndex, annotName);
        }
        return false;
    }

    /**
     * annotName must not be null; the parent name must be non-empty, and success advances
     * annotVersion.
     */
    public boolean setIrtReply(int pageIndex, String annotName, String parentName) {
        if (!annotName.isEmpty() && parentName != null && !parentName.isEmpty()) {
            boolean ok = nativeSetIrtReply(requireHandle(), pageIndex, annotName, parentName);
            noteAnnotChange(ok);
            return ok;
        }
        return false;
    }

    /**
     * A null export value is sent as an empty string; rect must not be null once the field name
     * passes.
     */
    public boolean addCheckBoxField(int pageIndex, RectF rect, String fieldName, String exportValue, boolean checked) {
        if (fieldName != null && !fieldName.isEmpty()) {
            boolean ok = nativeAddCheckBoxField(requireHandle(), pageIndex, rect.left, rect.top, rect.right,
                    rect.bottom, fieldName, exportValue == null ? "" : exportValue, checked);
            noteAnnotChange(ok);
            return ok;
        }
        return false;
    }

    /**
     * Null options are sent as an empty array; the selected index and combo flag pass through
     * unchecked.
     */
    public boolean addChoiceField(int pageIndex, RectF rect, String fieldName, String[] options, int selected,
            boolean combo) {
        if (fieldName != null && !fieldName.isEmpty()) {
            boolean ok = nativeAddChoiceField(requireHandle(), pageIndex, rect.left, rect.top, rect.right,
                    rect.bottom, fieldName, options == null ? new String[0] : options, selected, combo);
            noteAnnotChange(ok);
            return ok;
        }
        return false;
    }

    public boolean addRadioButtonField(int pageIndex, RectF rect, String fieldName, String exportValue,
            boolean selected) {
        if (fieldName != null && !fieldName.isEmpty()) {
            boolean ok = nativeAddRadioButtonField(requireHandle(), pageIndex, rect.left, rect.top, rect.right,
                    rect.bottom, fieldName, exportValue == null ? "" : exportValue, selected);
            noteAnnotChange(ok);
            return ok;
        }
        return false;
    }

    /**
     * Null text is sent as an empty string; a null or empty parent name returns null without
     * generating a name.
     */
    public String addCommentReply(int pageIndex, String parentName, String text) {
        if (parentName != null && !parentName.isEmpty()) {
            String name = newAnnotId();
            if (nativeAddCommentReply(requireHandle(), pageIndex, parentName, text == null ? "" : text, name)) {
                return name;
            }
        }
        return null;
    }

    public String addEditImage(int pageIndex, RectF rect, Bitmap bitmap) {
        if (rect != null && bitmap != null) {
            String name = newAnnotId();
            if (nativeAddEditImage(requireHandle(), pageIndex, rect.left, rect.top, rect.right, rect.bottom, bitmap,
                    name)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Requires a non-null rect and non-empty text; font size and colour pass through unchecked.
     */
    public String addEditText(int pageIndex, RectF rect, String text, float fontSize, int color) {
        if (rect != null && text != null && !text.isEmpty()) {
            String name = newAnnotId();
            if (nativeAddEditText(requireHandle(), pageIndex, rect.left, rect.top, rect.right, rect.bottom, text,
                    fontSize, color, name)) {
                return name;
            }
        }
        return null;
    }

    /**
     * annotName must not be null; a null rect is replaced by an all-zero RectF before the call.
     */
    public boolean updateEditText(int pageIndex, String annotName, RectF rect, String text, float fontSize,
            int color) {
        if (!annotName.isEmpty() && text != null && !text.isEmpty()) {
            if (rect == null) {
                rect = new RectF();
            }
            return nativeUpdateEditText(requireHandle(), pageIndex, annotName, rect.left, rect.top, rect.right,
                    rect.bottom, text, fontSize, color);
        }
        return false;
    }

    /**
     * strokes must not be null; an empty array returns null without a native call.
     */
    public String addInkAnnot(int pageIndex, float[][] strokes, int color, float width) {
        if (strokes.length != 0) {
            String name = newAnnotId();
            if (nativeAddInkAnnot(requireHandle(), pageIndex, strokes, color, width, name)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Java takes width before colour, the native call colour before width; success both advances
     * annotVersion and returns the generated name.
     */
    public String addLineAnnot(int pageIndex, float x0, float y0, float x1, float y1, float width, int color) {
        String name = newAnnotId();
        boolean ok = nativeAddLineAnnot(requireHandle(), pageIndex, x0, y0, x1, y1, color, width, name);
        noteAnnotChange(ok);
        if (ok) {
            return name;
        }
        return null;
    }

    /**
     * quads must not be null and must hold whole groups of eight floats, at least one.
     */
    public String addMarkupAnnot(int markupType, int pageIndex, float[] quads, int color) {
        if (quads.length >= 8 && quads.length % 8 == 0) {
            String name = newAnnotId();
            if (nativeAddMarkupAnnot(requireHandle(), pageIndex, markupType, quads, color, name)) {
                return name;
            }
        }
        return null;
    }

    public boolean updateFieldProperties(FieldPropertyUpdate update) {
        // The single update is wrapped in a list so the packing below works over a list of
        // entries.
        ArrayList<FieldPropertyUpdate> updates = new ArrayList<>(1);
        updates.add(update);
        if (!updates.isEmpty()) {
            ArrayList<FieldPropertyUpdate> accepted = new ArrayList<>(updates.size());
            int stringCount = 0;
            for (FieldPropertyUpdate item : updates) {
                // Null entries and entries with a zero change mask are skipped without failing the
                // call.
                if (item != null && item.changeMask != 0) {
                    // One accepted entry with both names empty fails the whole call before
                    // anything is packed; item.name must not be null.
                    if (item.name.isEmpty() && item.fullName.isEmpty()) {
                        return false;
                    }
                    accepted.add(item);
                    // Each accepted entry needs four fixed strings plus one per option, so two
                    // options add 6.
                    stringCount += item.options.length + 4;
                }
            }
            // If every entry was skipped, false is returned without calling the engine.
            if (accepted.isEmpty()) {
                return false;
            }
            // Five ints and four strings per field, followed by its options
            int[] ints = new int[accepted.size() * 5];
            String[] strings = new String[stringCount];
            int ip = 0;
            int sp = 0;
            for (FieldPropertyUpdate item : accepted) {
                ints[ip] = item.pageIndex;
                ints[ip + 1] = item.changeMask;
                ints[ip + 2] = item.flags;
                // The fourth int is always -1.
                ints[ip + 3] = -1;
                String[] options = item.options;
                ints[ip + 4] = options.length;
                ip += 5;
                strings[sp] = item.fullName;
                strings[sp + 1] = item.name;
                strings[sp + 2] = item.value;
                strings[sp + 3] = item.defaultValue;
                sp += 4;
                for (String option : options) {
                    // Null options are sent as empty strings: an update with options {"A", null}
                    // packs strings [fullName, name, value, defaultValue, "A", ""] and ints [page,
                    // mask, flags, -1, 2].
                    strings[sp++] = option == null ? "" : option;
                }
            }
            boolean ok = nativeUpdateFieldProperties(requireHandle(), ints, strings);
            noteAnnotChange(ok);
            return ok;
        }
        return false;
    }

    @Override
    public void close() {
        long h = handle;
        handle = 0;
        if (h != 0) nativeClose(h);
    }

    /**
     * Reads the field once into a local, so the check and the returned value agree even if the
     * field is changed in between.
     */
    public long requireHandle() {
        long h = handle;
        if (h == 0) throw new IllegalStateException("PdfCore is closed");
        return h;
    }

    /**
     * Only a true argument advances the counter, so callers can pass a native result straight in.
     */
    public void noteAnnotChange(boolean changed) {
        if (changed) ++annotVersion;
    }

    public void noteStructureChange(boolean changed) {
        if (changed) ++structureVersion;
    }

    private static native void nativeAbortRenderToken(long tokenHandle);

    private static native boolean nativeAddCheckBoxField(long handle, int pageIndex, float left, float top,
            float right, float bottom, String fieldName, String exportValue, boolean checked);

    private static native boolean nativeAddChoiceField(long handle, int pageIndex, float left, float top, float right,
            float bottom, String fieldName, String[] options, int selected, boolean combo);

    private static native boolean nativeAddCommentReply(long handle, int pageIndex, String parentName, String text,
            String name);

    private static native boolean nativeAddEditImage(long handle, int pageIndex, float left, float top, float right,
            float bottom, Bitmap bitmap, String name);

    private static native boolean nativeAddEditText(long handle, int pageIndex, float left, float top, float right,
            float bottom, String text, float fontSize, int color, String name);

    private static native boolean nativeAddFreeTextAnnot(long handle, int pageIndex, float left, float top,
            float right, float bottom, String text, float fontSize, int color, String name);

    private static native boolean nativeAddInkAnnot(long handle, int pageIndex, float[][] strokes, int color,
            float width, String name);

    private static native boolean nativeAddLineAnnot(long handle, int pageIndex, float x0, float y0, float x1,
            float y1, int color, float width, String name);

    private static native boolean nativeAddMarkupAnnot(long handle, int pageIndex, int markupType, float[] quads,
            int color, String name);

    private static native boolean nativeAddRadioButtonField(long handle, int pageIndex, float left, float top,
            float right, float bottom, String fieldName, String exportValue, boolean selected);

    private static native boolean nativeAddRedactAnnot(long handle, int pageIndex, float[] quads, String name);

    private static native boolean nativeAddShapeAnnot(long handle, int pageIndex, int shapeType, float left,
            float top, float right, float bottom, int strokeColor, boolean hasFill, int fillColor, float strokeWidth,
            String name);

    private static native boolean nativeAddStampAnnot(long handle, int pageIndex, float left, float top, float right,
            float bottom, Bitmap bitmap, String name);

    private static native boolean nativeAddStickyNote(long handle, int pageIndex, float x, float y, String text,
            String name);

    private static native boolean nativeAddTextField(long handle, int pageIndex, float left, float top, float right,
            float bottom, String fieldName);

    private static native boolean nativeAddVisualStamp(long handle, int pageIndex, float left, float top, float right,
            float bottom, Bitmap bitmap, String label, String name);

    private static native boolean nativeAppendPagesFrom(long handle, byte[] data, String password);

    private static native boolean nativeApplyAllRedactions(long handle, boolean flatten);

    private static native boolean nativeAuthenticate(long handle, String password);

    private static native boolean nativeCanCachePageRaster(long handle, int pageIndex, int maxCachedPageBytes);

    private static native boolean nativeClearSignatureField(long handle, int pageIndex, String partialName,
            String exportValue);

    /**
     * Frees a handle; called from close and from rearrangePages on the handle being replaced.
     */
    private static native void nativeClose(long handle);

    private static native byte[] nativeCompressToBytes(long handle, long[] stats);

    private static native String nativeCopyText(long handle, int pageIndex, float x0, float y0, float x1, float y1);

    private static native boolean nativeCosAvailable();

    private static native boolean nativeDecryptInPlace(long handle, String password);

    private static native boolean nativeDeleteAnnot(long handle, int pageIndex, String name);

    private static native boolean nativeDeleteAnnotAt(long handle, int pageIndex, int annotIndex);

    private static native boolean nativeDeletePage(long handle, int pageIndex);

    private static native boolean nativeDeleteWidgetAt(long handle, int pageIndex, int widgetIndex);

    private static native boolean nativeDrawPage(long handle, int pageIndex, Bitmap bitmap, int pageW, int pageH,
            int startX, int startY, boolean flipV, boolean premulBgra, boolean withAnnots, long tokenHandle);

    private static native int nativeDrawTile(long handle, int pageIndex, Bitmap bitmap, int pageW, int pageH,
            int startX, int startY, boolean withAnnots, boolean premulBgra);

    private static native int nativeDrawTilePatch(long handle, int pageIndex, Bitmap bitmap, int pageW, int pageH,
            int startX, int startY, boolean withAnnots, boolean premulBgra);

    private static native boolean nativeDuplicatePage(long handle, int pageIndex);

    private static native boolean nativeEncryptInPlace(long handle, String userPassword, String ownerPassword);

    private static native int[] nativeFormCalcChanged(long handle);

    private static native int nativeFormCalcPrepare(long handle, int total);

    private static native String[] nativeFormCalcRefusals(long handle);

    private static native boolean nativeFormCalcUsedOrder(long handle);

    /**
     * Read by getOutline as a truncation flag, a count, then two ints per item.
     */
    private static native int[] nativeGetOutlineMeta(long handle, int maxItems, int maxDepth);

    private static native String[] nativeGetOutlineTitles(long handle, int maxItems, int maxDepth);

    private static native String[] nativeGetPageLinkUris(long handle, int pageIndex);

    private static native float[] nativeGetPageLinks(long handle, int pageIndex);

    private static native String nativeGetTitle(long handle);

    private static native boolean nativeGlyphsAvailable();

    private static native boolean nativeHasOutline(long handle);

    private static native boolean nativeHasPageRaster(long handle, int pageIndex, int rasterW, int rasterH,
            boolean grayscale, boolean premulBgra, boolean withAnnots);

    private static native boolean nativeHasUnsavedSignatures(long handle);

    private static native float[] nativeHighlightQuads(long handle, int pageIndex, float x0, float y0, float x1,
            float y1);

    private static native String nativeHitAnnot(long handle, int pageIndex, float x, float y);

    private static native boolean nativeInsertBlankPage(long handle, int atIndex, float width, float height);

    private static native float[] nativeListAnnotMeta(long handle, int pageIndex);

    private static native String[] nativeListAnnotNames(long handle, int pageIndex);

    private static native float[] nativeListEditorBounds(long handle, int pageIndex);

    private static native float[] nativeListEditorGeometry(long handle, int pageIndex);

    /**
     * Read by listEditors as a count followed by nine ints per editor, the last being a geometry
     * offset.
     */
    private static native int[] nativeListEditorMeta(long handle, int pageIndex);

    private static native String[] nativeListEditorStrings(long handle, int pageIndex);

    private static native float[] nativeListFormWidgetBounds(long handle, int pageIndex);

    private static native int[] nativeListFormWidgetMeta(long handle, int pageIndex);

    private static native String[] nativeListFormWidgetStrings(long handle, int pageIndex);

    private static native boolean nativeNeedsPassword(long handle);

    private static native long nativeNewRenderToken();

    /**
     * A return of 0 is treated by openBytes as failure.
     */
    private static native long nativeOpenBytes(byte[] buffer, String password);

    private static native long nativeOpenStream(PdfSeekableStream stream, long length, String password);

    private static native int nativePageCount(long handle);

    private static native float nativePageHeight(long handle, int pageIndex);

    private static native float[] nativePageSizes(long handle);

    private static native float nativePageWidth(long handle, int pageIndex);

    private static native void nativePrefetchPageRaster(long handle, int pageIndex, int pageW, int pageH,
            boolean grayscale, boolean premulBgra, boolean withAnnots, long tokenHandle);

    private static native void nativePrefetchTileRegion(long handle, int pageIndex, int x0, int y0, int x1, int y1,
            int pageW, int pageH, boolean grayscale, boolean premulBgra);

    private static native void nativePrefetchTiles(long handle, int pageIndex, int pageW, int pageH,
            boolean grayscale, boolean premulBgra);

    /**
     * Returns a new handle, or 0 on failure as rearrangePages treats it.
     */
    private static native long nativeRearrangePages(long handle, int[] newOrder);

    private static native void nativeReleaseRenderToken(long tokenHandle);

    private static native boolean nativeReloadFrom(long handle, byte[] data, String password);

    private static native boolean nativeRemoveWidgetField(long handle, int pageIndex, String partialName,
            String exportValue);

    private static native boolean nativeRenderThumbnail(long handle, int pageIndex, Bitmap bitmap);

    private static native boolean nativeReplaceStampBitmap(long handle, int pageIndex, String name, Bitmap bitmap,
            boolean hasTint, int tint);

    private static native boolean nativeRestorePage(long handle, byte[] snapshot, int pageIndex);

    /**
     * Read as a success flag at [0] with further values at [1] and [2]; a zero delta is used for
     * querying.
     */
    private static native int[] nativeRotatePage(long handle, int pageIndex, int delta);

    private static native byte[] nativeSaveAuto(long handle, boolean linearize);

    private static native byte[] nativeSaveAutoSubsetVerified(long handle, long[] stats);

    private static native long nativeSaveAutoToFd(long handle, boolean linearize, int fd);

    private static native long nativeSaveCompressedToFd(long handle, String password, int fd, long[] stats);

    private static native byte[] nativeSavePdf(long handle, int mode, boolean linearize);

    private static native long nativeSaveToFd(long handle, int mode, boolean linearize, int fd);

    private static native long nativeSaveWithPasswordToFd(long handle, String userPassword, String ownerPassword,
            int fd);

    private static native float[][] nativeSearchPage(long handle, int pageIndex, String query, boolean matchCase);

    private static native boolean nativeSetAnnotContents(long handle, int pageIndex, String name, String contents);

    private static native boolean nativeSetAnnotRect(long handle, int pageIndex, String name, float left, float top,
            float right, float bottom);

    private static native boolean nativeSetAnnotRectAt(long handle, int pageIndex, int annotIndex, float left,
            float top, float right, float bottom);

    private static native boolean nativeSetFormChoice(long handle, int pageIndex, int widgetIndex, int choice,
            boolean commit);

    private static native boolean nativeSetFormText(long handle, int pageIndex, int widgetIndex, String text,
            boolean commit);

    private static native boolean nativeSetIrtReply(long handle, int pageIndex, String name, String parentName);

    private static native void nativeSetPageCacheCapacity(long handle, int capacity);

    private static native void nativeSetTile565(long handle, boolean enabled);

    private static native void nativeSetTileBudgetBytes(long handle, long bytes);

    private static native boolean nativeSetWidgetRect(long handle, int pageIndex, int widgetIndex, float left,
            float top, float right, float bottom);

    private static native String[] nativeSignedSignatureFields(long handle);

    private static native byte[] nativeSnapshotPage(long handle, int pageIndex);

    private static native int[] nativeTextGlyphMeta(long handle, int pageIndex);

    private static native float[] nativeTextGlyphQuads(long handle, int pageIndex);

    private static native float[] nativeTextLineMeta(long handle, int pageIndex);

    private static native int[] nativeThumbSize(long handle, int pageIndex, int maxSize);

    private static native long nativeTileSerial(long handle);

    private static native long[] nativeTileStats(long handle);

    private static native int nativeToggleFormCheckbox(long handle, int pageIndex, int widgetIndex, boolean commit);

    private static native boolean nativeUpdateEditText(long handle, int pageIndex, String name, float left, float top,
            float right, float bottom, String text, float fontSize, int color);

    /**
     * Takes the packed layout built by updateFieldProperties: five ints per field and a string
     * stream of four per field plus options.
     */
    private static native boolean nativeUpdateFieldProperties(long handle, int[] ints, String[] strings);

    private static native long nativeWaitTileSerial(long handle, long lastSerial, int timeoutMs);
}
