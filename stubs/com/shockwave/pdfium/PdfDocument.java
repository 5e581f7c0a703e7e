// Stand-in for the Pdfium Android binding (com.shockwave.pdfium): the native library is not available, so
// the work is done in Java by Apache PDFBox (org.apache.pdfbox).
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.util.ArrayList;
import java.util.List;

/** An open PDF, as {@link PdfiumCore#newDocument} returns it. */
public class PdfDocument {
    /** The PDFBox document behind it; null once closed. */
    PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }

    /** A link area on a page: to a page of the document or to a URI. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        /** The area in PDF points (origin bottom left, as in the file). */
        public RectF getBounds() {
            return bounds;
        }

        /** The zero-based target page, or null for a URI link. */
        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }

    /** One entry of the table of contents, with its sub-entries. */
    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }
}
