// Stand-in for the Pdfium Android binding (com.shockwave.pdfium): the native library is not available, so
// the work is done in Java by Apache PDFBox (org.apache.pdfbox).
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens PDFs and reads pages: count, size, text, links, table of contents and rendering. Pages
 * are zero-based; sizes are in PDF points (1/72 inch).
 */
public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    /** Reads the whole file behind the descriptor into a document. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return new PdfDocument(password == null ? PDDocument.load(in) : PDDocument.load(in, password));
        }
    }

    public PdfDocument newDocument(byte[] data) throws IOException {
        return new PdfDocument(PDDocument.load(data));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Checks that the page exists; PDFBox needs no per-page opening. */
    public long openPage(PdfDocument doc, int pageIndex) {
        page(doc, pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return Math.round(displayedBox(page(doc, pageIndex))[0]);
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return Math.round(displayedBox(page(doc, pageIndex))[1]);
    }

    /** The page's text in reading order. */
    public String getPageText(PdfDocument doc, int pageIndex) throws IOException {
        page(doc, pageIndex);
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageIndex + 1);
        stripper.setEndPage(pageIndex + 1);
        return stripper.getText(doc.document);
    }

    /** The link annotations of a page: to a URI, or to a page of this document. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        try {
            for (PDAnnotation annotation : page(doc, pageIndex).getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) continue;
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle r = link.getRectangle();
                RectF bounds = r == null ? new RectF()
                        : new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY());
                PDAction action = link.getAction();
                if (action instanceof PDActionURI) {
                    links.add(new PdfDocument.Link(bounds, null, ((PDActionURI) action).getURI()));
                } else {
                    PDDestination dest = action instanceof PDActionGoTo
                            ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                    Integer target = pageOf(doc, dest);
                    if (target != null) links.add(new PdfDocument.Link(bounds, target, null));
                }
            }
        } catch (IOException e) {
            // An unreadable annotation list gives no links, as the page has none to offer.
        }
        return links;
    }

    /** The document outline as a tree of bookmarks. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> top = new ArrayList<>();
        PDOutlineNode outline = doc.document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) addChildren(doc, outline, top);
        return top;
    }

    /**
     * Draws part of a page into the bitmap: the page scaled to sizeX x sizeY pixels and placed at
     * (startX, startY) in the bitmap, as Pdfium's call does.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
            int sizeX, int sizeY) throws IOException {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, sizeX, sizeY, false);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
            int sizeX, int sizeY, boolean renderAnnot) throws IOException {
        if (sizeX <= 0 || sizeY <= 0) return;
        float[] box = displayedBox(page(doc, pageIndex));
        float scaleX = sizeX / box[0];
        float scaleY = sizeY / box[1];
        BufferedImage image = new PDFRenderer(doc.document).renderImage(pageIndex, Math.max(scaleX, scaleY));
        int w = Math.min(image.getWidth(), sizeX);
        int h = Math.min(image.getHeight(), sizeY);
        int x0 = Math.max(0, startX), y0 = Math.max(0, startY);
        int x1 = Math.min(bitmap.getWidth(), startX + w), y1 = Math.min(bitmap.getHeight(), startY + h);
        if (x1 <= x0 || y1 <= y0) return;
        int[] row = new int[x1 - x0];
        for (int y = y0; y < y1; y++) {
            image.getRGB(x0 - startX, y - startY, row.length, 1, row, 0, row.length);
            bitmap.setPixels(row, 0, row.length, x0, y, row.length, 1);
        }
    }

    public void closeDocument(PdfDocument doc) {
        if (doc.document == null) return;
        try {
            doc.document.close();
        } catch (IOException e) {
            // Closing only frees memory; a failure leaves nothing to undo.
        }
        doc.document = null;
    }

    private static PDPage page(PdfDocument doc, int pageIndex) {
        if (doc.document == null) throw new IllegalStateException("Document is closed");
        if (pageIndex < 0 || pageIndex >= doc.document.getNumberOfPages()) {
            throw new IndexOutOfBoundsException("Page " + pageIndex + " of " + doc.document.getNumberOfPages());
        }
        return doc.document.getPage(pageIndex);
    }

    /** Width and height as shown, i.e. swapped for pages rotated by 90 or 270 degrees. */
    private static float[] displayedBox(PDPage page) {
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return turned ? new float[] {box.getHeight(), box.getWidth()} : new float[] {box.getWidth(), box.getHeight()};
    }

    private static Integer pageOf(PdfDocument doc, PDDestination dest) {
        if (!(dest instanceof PDPageDestination)) return null;
        PDPageDestination pageDest = (PDPageDestination) dest;
        int index = pageDest.getPage() != null ? doc.document.getPages().indexOf(pageDest.getPage()) : pageDest.getPageNumber();
        return index >= 0 ? index : null;
    }

    private static void addChildren(PdfDocument doc, PDOutlineNode node, List<PdfDocument.Bookmark> into) {
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            Integer index = null;
            try {
                PDDestination dest = item.getDestination();
                if (dest == null && item.getAction() instanceof PDActionGoTo) {
                    dest = ((PDActionGoTo) item.getAction()).getDestination();
                }
                index = pageOf(doc, dest);
            } catch (IOException e) {
                // An entry whose target cannot be read points at the first page.
            }
            bookmark.pageIdx = index == null ? 0 : index;
            addChildren(doc, item, bookmark.children);
            into.add(bookmark);
        }
    }
}
