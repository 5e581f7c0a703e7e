// Stand-in for libvdengine's PDF to PowerPoint call (VdNative.pdfToEditablePptx), which cannot be
// had: the PDF that ShadowVdNative.pdfOpen opened through PDFBox (nativestub.ezpdf.EzPdfNative) is
// handed to PptxConvert, which puts each page's image on a slide.
package nativestub.vdengine;

import java.io.IOException;

import com.sysafen.ezteditor.core.engine.PdfProgressListener;

import nativestub.ezpdf.EzPdfNative;

import org.apache.pdfbox.pdmodel.PDDocument;

/** The body of ShadowVdNative.pdfToEditablePptx. */
final class PdfSlidesBridge {
    private PdfSlidesBridge() {
    }

    /** The PowerPoint bytes of PDF [pdf]'s [pages] (all when empty). */
    static byte[] convert(long pdf, int[] pages, PdfProgressListener listener) throws IOException {
        PDDocument document = EzPdfNative.document(pdf);
        if (document == null) throw new IOException("No open PDF");
        return PptxConvert.pdfToPptx(document, pages, listener);
    }
}
