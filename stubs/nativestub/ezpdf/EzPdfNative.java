// Stand-in for the native libraries libpdfium and libezpdf behind com.briteto.pdf.PdfCore, which cannot
// be had: the document work of its native methods done in Java by Apache PDFBox. ShadowPdfCore hands
// PdfCore's native calls here under Robolectric.
package nativestub.ezpdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.pdfbox.text.TextPosition;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Open documents by handle (a positive number; 0 means failure), with the reads PdfCore makes:
 * password, page count and sizes in points, rendering, thumbnails, text (also as code points by
 * line), search, the quads of the text a markup path runs over, outline, title. Coordinates are
 * page points with the origin at the page's top left, as shown on screen. EzPdfEdit, EzPdfAnnots
 * and EzPdfForms edit the documents held here (replace swaps in a reloaded one, rehandle moves one
 * to a new handle).
 */
public final class EzPdfNative {
    private static final Map<Long, Doc> DOCS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private EzPdfNative() {
    }

    /** One open file: its bytes, and the document once it could be read (null while locked). */
    private static final class Doc {
        final byte[] data;
        PDDocument document;

        Doc(byte[] data) {
            this.data = data;
        }
    }

    /** Opens a PDF; a file that needs a password opens locked (see {@link #authenticate}). */
    public static long open(byte[] data, String password) {
        if (data == null || data.length == 0) return 0;
        Doc doc = new Doc(data);
        try {
            doc.document = PDDocument.load(data, password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            doc.document = null;
        } catch (IOException e) {
            return 0;
        }
        long handle = NEXT.getAndIncrement();
        DOCS.put(handle, doc);
        return handle;
    }

    public static boolean needsPassword(long handle) {
        Doc doc = DOCS.get(handle);
        return doc != null && doc.document == null;
    }

    /** Unlocks a locked document; true when the password opens it (or it was not locked). */
    public static boolean authenticate(long handle, String password) {
        Doc doc = DOCS.get(handle);
        if (doc == null) return false;
        if (doc.document != null) return true;
        try {
            doc.document = PDDocument.load(doc.data, password == null ? "" : password);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void close(long handle) {
        Doc doc = DOCS.remove(handle);
        if (doc != null && doc.document != null) {
            try {
                doc.document.close();
            } catch (IOException e) {
                // Closing only frees memory.
            }
        }
    }

    public static PDDocument document(long handle) {
        Doc doc = DOCS.get(handle);
        return doc == null ? null : doc.document;
    }

    /**
     * Puts {@code document} in place of the one open under {@code handle} (a reload or a restore),
     * closing the old one; false for an unknown handle.
     */
    static boolean replace(long handle, PDDocument document) {
        Doc doc = DOCS.get(handle);
        if (doc == null) return false;
        PDDocument old = doc.document;
        doc.document = document;
        if (old != null && old != document) {
            try {
                old.close();
            } catch (IOException e) {
                // Closing only frees memory.
            }
        }
        return true;
    }

    /**
     * Moves the document open under {@code handle} to a new handle (rearrangePages hands back a
     * new one and closes the old); the old handle then closes nothing. 0 for an unknown handle.
     */
    static long rehandle(long handle) {
        Doc doc = DOCS.remove(handle);
        if (doc == null) return 0;
        long next = NEXT.getAndIncrement();
        DOCS.put(next, doc);
        return next;
    }

    private static PDPage page(long handle, int pageIndex) {
        PDDocument document = document(handle);
        if (document == null || pageIndex < 0 || pageIndex >= document.getNumberOfPages()) return null;
        return document.getPage(pageIndex);
    }

    public static int pageCount(long handle) {
        PDDocument document = document(handle);
        return document == null ? 0 : document.getNumberOfPages();
    }

    /** Width and height as shown: swapped for pages turned by 90 or 270 degrees. */
    private static float[] size(PDPage page) {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 != 0 ? new float[] {box.getHeight(), box.getWidth()}
                : new float[] {box.getWidth(), box.getHeight()};
    }

    public static float pageWidth(long handle, int pageIndex) {
        PDPage page = page(handle, pageIndex);
        return page == null ? 0 : size(page)[0];
    }

    public static float pageHeight(long handle, int pageIndex) {
        PDPage page = page(handle, pageIndex);
        return page == null ? 0 : size(page)[1];
    }

    /** Every page's width and height in turn: [w0, h0, w1, h1, ...]. */
    public static float[] pageSizes(long handle) {
        int count = pageCount(handle);
        float[] sizes = new float[count * 2];
        for (int i = 0; i < count; i++) {
            float[] s = size(page(handle, i));
            sizes[i * 2] = s[0];
            sizes[i * 2 + 1] = s[1];
        }
        return sizes;
    }

    /**
     * Draws the page scaled to pageW x pageH pixels from its point (startX, startY) on: that point
     * lands at the bitmap's top left (a region of the page, as AnnotationEditor.drawPageRegion
     * asks), over a white page; parts outside the bitmap are cut off.
     */
    public static boolean drawPage(long handle, int pageIndex, Bitmap bitmap, int pageW, int pageH, int startX,
            int startY) {
        PDPage page = page(handle, pageIndex);
        if (page == null || bitmap == null || pageW <= 0 || pageH <= 0) return false;
        float[] s = size(page);
        try {
            BufferedImage image = new PDFRenderer(document(handle)).renderImage(pageIndex,
                    Math.max(pageW / s[0], pageH / s[1]));
            // The page's top left in the bitmap.
            int left = -startX, top = -startY;
            int x0 = Math.max(0, left), y0 = Math.max(0, top);
            int x1 = Math.min(bitmap.getWidth(), Math.min(left + pageW, left + image.getWidth()));
            int y1 = Math.min(bitmap.getHeight(), Math.min(top + pageH, top + image.getHeight()));
            if (x1 <= x0 || y1 <= y0) return true;
            int[] row = new int[x1 - x0];
            for (int y = y0; y < y1; y++) {
                image.getRGB(x0 - left, y - top, row.length, 1, row, 0, row.length);
                bitmap.setPixels(row, 0, row.length, x0, y, row.length, 1);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The size that fits the page into a maxSize square, keeping its shape: [width, height]. */
    public static int[] thumbSize(long handle, int pageIndex, int maxSize) {
        PDPage page = page(handle, pageIndex);
        if (page == null || maxSize <= 0) return null;
        float[] s = size(page);
        float scale = maxSize / Math.max(s[0], s[1]);
        return new int[] {Math.max(1, Math.round(s[0] * scale)), Math.max(1, Math.round(s[1] * scale))};
    }

    /** Draws the whole page into the bitmap. */
    public static boolean renderThumbnail(long handle, int pageIndex, Bitmap bitmap) {
        return bitmap != null && drawPage(handle, pageIndex, bitmap, bitmap.getWidth(), bitmap.getHeight(), 0, 0);
    }

    /** The text inside the rectangle from (x0, y0) to (x1, y1). */
    public static String copyText(long handle, int pageIndex, float x0, float y0, float x1, float y1) {
        PDPage page = page(handle, pageIndex);
        if (page == null) return null;
        try {
            PDFTextStripperByArea stripper = new PDFTextStripperByArea();
            stripper.setSortByPosition(true);
            stripper.addRegion("r", new Rectangle2D.Float(Math.min(x0, x1), Math.min(y0, y1),
                    Math.abs(x1 - x0), Math.abs(y1 - y0)));
            stripper.extractRegions(page);
            return stripper.getTextForRegion("r").trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Finds the query on the page. Each hit is one quad per line it covers, eight floats: top
     * left, top right, bottom left, bottom right corner (x, y).
     */
    public static float[][] searchPage(long handle, int pageIndex, String query, boolean matchCase) {
        PDDocument document = document(handle);
        if (page(handle, pageIndex) == null || query == null || query.isEmpty()) return null;
        final List<TextPosition> glyphs = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        if (!collect(document, pageIndex, glyphs, text)) return null;
        String haystack = matchCase ? text.toString() : text.toString().toLowerCase(Locale.ROOT);
        String needle = matchCase ? query : query.toLowerCase(Locale.ROOT);
        List<float[]> hits = new ArrayList<>();
        for (int at = haystack.indexOf(needle); at >= 0; at = haystack.indexOf(needle, at + 1)) {
            List<Float> quads = new ArrayList<>();
            float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (int i = at; i < at + needle.length(); i++) {
                TextPosition p = glyphs.get(i);
                if (p == null) {
                    addQuad(quads, left, top, right, bottom);
                    left = top = Float.MAX_VALUE;
                    right = bottom = -Float.MAX_VALUE;
                    continue;
                }
                left = Math.min(left, p.getXDirAdj());
                right = Math.max(right, p.getXDirAdj() + p.getWidthDirAdj());
                top = Math.min(top, p.getYDirAdj() - p.getHeightDir());
                bottom = Math.max(bottom, p.getYDirAdj());
            }
            addQuad(quads, left, top, right, bottom);
            float[] hit = new float[quads.size()];
            for (int i = 0; i < hit.length; i++) hit[i] = quads.get(i);
            hits.add(shownQuads(page(handle, pageIndex), hit));
        }
        return hits.toArray(new float[0][]);
    }

    /**
     * The page's characters in reading order as (code point, line, 0) triples, the form
     * AnnotationUtils.buildTextFromCodePoints reads: a space stands between words, the line number
     * counts the page's text lines from 0. Null when the page or its text can't be read.
     */
    public static int[] textGlyphMeta(long handle, int pageIndex) {
        PDDocument document = document(handle);
        if (page(handle, pageIndex) == null) return null;
        final List<Integer> meta = new ArrayList<>();
        final int[] line = {0};
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) {
                    string.codePoints().forEach(cp -> {
                        meta.add(cp);
                        meta.add(line[0]);
                        meta.add(0);
                    });
                }

                @Override
                protected void writeWordSeparator() {
                    writeString(" ", null);
                }

                @Override
                protected void writeLineSeparator() {
                    line[0]++;
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            stripper.getText(document);
        } catch (IOException e) {
            return null;
        }
        int[] out = new int[meta.size()];
        for (int i = 0; i < out.length; i++) out[i] = meta.get(i);
        return out;
    }

    /**
     * The page's glyphs in reading order, one entry per character of text, with null (and '\n'
     * in text) after each line; false when the text cannot be read.
     */
    private static boolean collect(PDDocument document, int pageIndex, final List<TextPosition> glyphs,
            final StringBuilder text) {
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) {
                    for (TextPosition p : positions) {
                        for (int i = 0; i < p.getUnicode().length(); i++) {
                            glyphs.add(p);
                            text.append(p.getUnicode().charAt(i));
                        }
                    }
                    glyphs.add(null);
                    text.append('\n');
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            stripper.getText(document);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The quads (eight floats each, one per line, as searchPage gives them) of the text from the
     * glyph nearest x0,y0 to the glyph nearest x1,y1 in reading order; empty when either point
     * is more than 8 points from every glyph.
     */
    public static float[] highlightQuads(long handle, int pageIndex, float x0, float y0, float x1, float y1) {
        PDDocument document = document(handle);
        List<TextPosition> glyphs = new ArrayList<>();
        if (page(handle, pageIndex) == null || !collect(document, pageIndex, glyphs, new StringBuilder())) {
            return new float[0];
        }
        float[] start = unrotated(page(handle, pageIndex), x0, y0);
        float[] end = unrotated(page(handle, pageIndex), x1, y1);
        int from = nearest(glyphs, start[0], start[1]);
        int to = nearest(glyphs, end[0], end[1]);
        if (from < 0 || to < 0) return new float[0];
        List<Float> quads = new ArrayList<>();
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            TextPosition p = glyphs.get(i);
            if (p == null) {
                addQuad(quads, left, top, right, bottom);
                left = top = Float.MAX_VALUE;
                right = bottom = -Float.MAX_VALUE;
                continue;
            }
            left = Math.min(left, p.getXDirAdj());
            right = Math.max(right, p.getXDirAdj() + p.getWidthDirAdj());
            top = Math.min(top, p.getYDirAdj() - p.getHeightDir());
            bottom = Math.max(bottom, p.getYDirAdj());
        }
        addQuad(quads, left, top, right, bottom);
        float[] out = new float[quads.size()];
        for (int i = 0; i < out.length; i++) out[i] = quads.get(i);
        return shownQuads(page(handle, pageIndex), out);
    }

    /**
     * A point of the unturned page (top-left origin, as the text stripper measures) as shown, the
     * page turned clockwise by its rotation: at 90 degrees (u, v) shows at (height - v, u).
     */
    static float[] shown(PDPage page, float u, float v) {
        PDRectangle box = page.getCropBox();
        switch ((page.getRotation() % 360 + 360) % 360) {
            case 90: return new float[] {box.getHeight() - v, u};
            case 180: return new float[] {box.getWidth() - u, box.getHeight() - v};
            case 270: return new float[] {v, box.getWidth() - u};
            default: return new float[] {u, v};
        }
    }

    /** The inverse of {@link #shown}: a shown point as a point of the unturned page. */
    static float[] unrotated(PDPage page, float x, float y) {
        PDRectangle box = page.getCropBox();
        switch ((page.getRotation() % 360 + 360) % 360) {
            case 90: return new float[] {y, box.getHeight() - x};
            case 180: return new float[] {box.getWidth() - x, box.getHeight() - y};
            case 270: return new float[] {box.getWidth() - y, x};
            default: return new float[] {x, y};
        }
    }

    /** Quads of the unturned page as the upright quads they show as on the turned page. */
    private static float[] shownQuads(PDPage page, float[] quads) {
        if (page == null || page.getRotation() % 360 == 0) return quads;
        List<Float> out = new ArrayList<>();
        for (int q = 0; q + 7 < quads.length; q += 8) {
            float[] a = shown(page, quads[q], quads[q + 1]);
            float[] b = shown(page, quads[q + 6], quads[q + 7]);
            addQuad(out, Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
        }
        float[] result = new float[out.size()];
        for (int i = 0; i < result.length; i++) result[i] = out.get(i);
        return result;
    }

    /** The index of the glyph whose box is nearest x,y, or -1 when none is within 8 points. */
    private static int nearest(List<TextPosition> glyphs, float x, float y) {
        int best = -1;
        float bestDistance = 8f;
        for (int i = 0; i < glyphs.size(); i++) {
            TextPosition p = glyphs.get(i);
            if (p == null) continue;
            float dx = Math.max(0, Math.max(p.getXDirAdj() - x, x - (p.getXDirAdj() + p.getWidthDirAdj())));
            float dy = Math.max(0, Math.max(p.getYDirAdj() - p.getHeightDir() - y, y - p.getYDirAdj()));
            float distance = (float) Math.hypot(dx, dy);
            if (distance <= bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static void addQuad(List<Float> quads, float left, float top, float right, float bottom) {
        if (left > right || top > bottom) return;
        float[] q = {left, top, right, top, left, bottom, right, bottom};
        for (float f : q) quads.add(f);
    }

    /** Flag of a page that is a scan: an image and no extractable text. */
    public static final int PAGE_SCANNED = 0x1;

    /** One flag word per page: {@link #PAGE_SCANNED} when the page is an image without text. */
    public static int[] probe(long handle) {
        PDDocument document = document(handle);
        if (document == null) return new int[0];
        int[] flags = new int[document.getNumberOfPages()];
        for (int i = 0; i < flags.length; i++) {
            try {
                PDFTextStripper stripper = new PDFTextStripper();
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                boolean noText = stripper.getText(document).trim().isEmpty();
                if (noText && hasImage(document.getPage(i).getResources())) flags[i] = PAGE_SCANNED;
            } catch (IOException e) {
                // An unreadable page is not marked as a scan.
            }
        }
        return flags;
    }

    private static boolean hasImage(org.apache.pdfbox.pdmodel.PDResources resources) throws IOException {
        if (resources == null) return false;
        for (org.apache.pdfbox.cos.COSName name : resources.getXObjectNames()) {
            org.apache.pdfbox.pdmodel.graphics.PDXObject x = resources.getXObject(name);
            if (x instanceof org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject) return true;
            if (x instanceof org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject
                    && hasImage(((org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject) x).getResources())) {
                return true;
            }
        }
        return false;
    }

    /** Link annotations of a page: their rectangles and where they lead. */
    private static List<Object[]> links(long handle, int pageIndex) {
        List<Object[]> links = new ArrayList<>();
        PDPage page = page(handle, pageIndex);
        if (page == null) return links;
        PDDocument document = document(handle);
        PDRectangle box = page.getCropBox();
        try {
            for (org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation a : page.getAnnotations()) {
                if (!(a instanceof org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink)) continue;
                org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink link =
                        (org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink) a;
                PDRectangle r = link.getRectangle();
                if (r == null) continue;
                // The link's corners as shown on the page turned by its rotation.
                float[] a0 = shown(page, r.getLowerLeftX() - box.getLowerLeftX(),
                        box.getUpperRightY() - r.getUpperRightY());
                float[] a1 = shown(page, r.getUpperRightX() - box.getLowerLeftX(),
                        box.getUpperRightY() - r.getLowerLeftY());
                float[] rect = {Math.min(a0[0], a1[0]), Math.min(a0[1], a1[1]), Math.max(a0[0], a1[0]),
                        Math.max(a0[1], a1[1])};
                org.apache.pdfbox.pdmodel.interactive.action.PDAction action = link.getAction();
                if (action instanceof org.apache.pdfbox.pdmodel.interactive.action.PDActionURI) {
                    links.add(new Object[] {rect, -1,
                            ((org.apache.pdfbox.pdmodel.interactive.action.PDActionURI) action).getURI()});
                    continue;
                }
                PDDestination dest = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination()
                        : link.getDestination();
                if (dest instanceof PDPageDestination) {
                    PDPageDestination pd = (PDPageDestination) dest;
                    int target = pd.getPage() != null ? document.getPages().indexOf(pd.getPage()) : pd.getPageNumber();
                    if (target >= 0) links.add(new Object[] {rect, target, null});
                }
            }
        } catch (IOException e) {
            // An unreadable annotation list gives no links.
        }
        return links;
    }

    /**
     * Six floats per link, top-left origin: left, top, right, bottom, the target page index
     * (-1 for a URI) and 1 when the link carries a URI (see {@link #pageLinkUris}), else 0.
     */
    public static float[] pageLinks(long handle, int pageIndex) {
        List<Object[]> links = links(handle, pageIndex);
        float[] out = new float[links.size() * 6];
        for (int i = 0; i < links.size(); i++) {
            float[] r = (float[]) links.get(i)[0];
            System.arraycopy(r, 0, out, i * 6, 4);
            out[i * 6 + 4] = (Integer) links.get(i)[1];
            out[i * 6 + 5] = links.get(i)[2] != null ? 1f : 0f;
        }
        return out;
    }

    /** The URI of each link of {@link #pageLinks}, by index (null for a page link). */
    public static String[] pageLinkUris(long handle, int pageIndex) {
        List<Object[]> links = links(handle, pageIndex);
        String[] uris = new String[links.size()];
        for (int i = 0; i < uris.length; i++) uris[i] = (String) links.get(i)[2];
        return uris;
    }

    /** Names of the signature fields that hold a signature. */
    public static String[] signedSignatureFields(long handle) {
        PDDocument document = document(handle);
        List<String> names = new ArrayList<>();
        if (document != null) {
            try {
                for (org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField field : document.getSignatureFields()) {
                    if (field.getSignature() != null) names.add(field.getPartialName());
                }
            } catch (IOException e) {
                // An unreadable form has no signed fields to list.
            }
        }
        return names.toArray(new String[0]);
    }

    public static String title(long handle) {
        PDDocument document = document(handle);
        return document == null ? null : document.getDocumentInformation().getTitle();
    }

    public static boolean hasOutline(long handle) {
        PDDocument document = document(handle);
        return document != null && document.getDocumentCatalog().getDocumentOutline() != null
                && document.getDocumentCatalog().getDocumentOutline().hasChildren();
    }

    /** Outline entries depth first, at most maxItems and maxDepth levels deep. */
    private static List<Object[]> outline(long handle, int maxItems, int maxDepth, boolean[] truncated) {
        List<Object[]> items = new ArrayList<>();
        PDDocument document = document(handle);
        if (document == null || document.getDocumentCatalog().getDocumentOutline() == null) return items;
        walk(document, document.getDocumentCatalog().getDocumentOutline(), 0, maxItems, maxDepth, items, truncated);
        return items;
    }

    private static void walk(PDDocument document, PDOutlineNode node, int depth, int maxItems, int maxDepth,
            List<Object[]> items, boolean[] truncated) {
        for (PDOutlineItem item : node.children()) {
            if (items.size() >= maxItems) {
                truncated[0] = true;
                return;
            }
            int pageIndex = -1;
            try {
                PDDestination dest = item.getDestination();
                if (dest == null && item.getAction() instanceof PDActionGoTo) {
                    dest = ((PDActionGoTo) item.getAction()).getDestination();
                }
                if (dest instanceof PDPageDestination) {
                    PDPageDestination pd = (PDPageDestination) dest;
                    pageIndex = pd.getPage() != null ? document.getPages().indexOf(pd.getPage()) : pd.getPageNumber();
                }
            } catch (IOException e) {
                // An entry whose target cannot be read keeps page -1.
            }
            items.add(new Object[] {depth, item.getTitle() == null ? "" : item.getTitle(), pageIndex});
            if (item.hasChildren()) {
                if (depth + 1 < maxDepth) walk(document, item, depth + 1, maxItems, maxDepth, items, truncated);
                else truncated[0] = true;
            }
        }
    }

    /** The outline titles in order (see {@link #outlineMeta}). */
    public static String[] outlineTitles(long handle, int maxItems, int maxDepth) {
        List<Object[]> items = outline(handle, maxItems, maxDepth, new boolean[1]);
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = (String) items.get(i)[1];
        return titles;
    }

    /** [truncated 0/1, count, then depth and page index of each entry]. */
    public static int[] outlineMeta(long handle, int maxItems, int maxDepth) {
        boolean[] truncated = new boolean[1];
        List<Object[]> items = outline(handle, maxItems, maxDepth, truncated);
        int[] meta = new int[2 + items.size() * 2];
        meta[0] = truncated[0] ? 1 : 0;
        meta[1] = items.size();
        for (int i = 0; i < items.size(); i++) {
            meta[2 + i * 2] = (Integer) items.get(i)[0];
            meta[3 + i * 2] = (Integer) items.get(i)[2];
        }
        return meta;
    }
}
