// Stand-in for libvdengine's legacy PowerPoint reader (VdSlidesNative.openPpt) and its PDF to
// PowerPoint writer (VdNative.pdfToEditablePptx), which cannot be had: a .ppt is read by Apache POI
// (HSLF) into an XSLF deck of its text boxes, pictures and notes (marked lossy: the rest of the
// file is not kept); each PDF page is drawn by Apache PDFBox and put on a slide as a picture.
package nativestub.vdengine;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import com.sysafen.ezteditor.core.engine.PdfProgressListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.poi.hslf.usermodel.HSLFNotes;
import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFPictureShape;
import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.hslf.usermodel.HSLFTextShape;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;

/** Decks made from other formats. */
final class PptxConvert {
    /** Dots per inch of the page images a PDF becomes. */
    private static final float PDF_DPI = 110f;

    private PptxConvert() {
    }

    /** A lossy deck of the .ppt's slides: text boxes with their text, pictures, notes. */
    static PptxDeck openPpt(byte[] data) throws IOException {
        try (HSLFSlideShow legacy = new HSLFSlideShow(new ByteArrayInputStream(data))) {
            XMLSlideShow ppt = new XMLSlideShow();
            ppt.setPageSize(legacy.getPageSize());
            PptxDeck deck = new PptxDeck(ppt, true);
            for (HSLFSlide old : legacy.getSlides()) {
                XSLFSlide slide = ppt.createSlide();
                for (HSLFShape shape : old.getShapes()) {
                    if (shape instanceof HSLFPictureShape) {
                        HSLFPictureData picture = ((HSLFPictureShape) shape).getPictureData();
                        if (picture == null) continue;
                        XSLFPictureShape copy = slide.createPicture(ppt.addPicture(picture.getData(), picture.getType()));
                        copy.setAnchor(shape.getAnchor());
                    } else if (shape instanceof HSLFTextShape) {
                        XSLFTextBox box = slide.createTextBox();
                        box.setText(((HSLFTextShape) shape).getText());
                        box.setAnchor(shape.getAnchor());
                    }
                }
                HSLFNotes notes = old.getNotes();
                if (notes != null) {
                    StringBuilder text = new StringBuilder();
                    for (List<HSLFTextParagraph> paragraphs : notes.getTextParagraphs()) {
                        if (text.length() > 0) text.append('\n');
                        text.append(HSLFTextParagraph.getText(paragraphs));
                    }
                    if (text.length() > 0) deck.setNotes(slide, text.toString());
                }
            }
            return deck;
        }
    }

    /**
     * A PowerPoint file of the PDF's pages [pages] (all when empty): each page drawn as an image
     * that fills a slide of the first page's size; [listener] hears stage 1 per page read.
     */
    static byte[] pdfToPptx(PDDocument pdf, int[] pages, PdfProgressListener listener) throws IOException {
        int count = pdf.getNumberOfPages();
        int[] chosen = pages == null || pages.length == 0 ? range(count) : pages;
        if (chosen.length == 0) throw new IOException("The PDF has no pages");
        PDRectangle first = pdf.getPage(chosen[0]).getMediaBox();
        try (XMLSlideShow ppt = new XMLSlideShow()) {
            ppt.setPageSize(new java.awt.Dimension(Math.round(first.getWidth()), Math.round(first.getHeight())));
            PDFRenderer renderer = new PDFRenderer(pdf);
            for (int i = 0; i < chosen.length; i++) {
                if (listener != null) listener.onProgress(1, i, chosen.length);
                BufferedImage image = renderer.renderImageWithDPI(chosen[i], PDF_DPI);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                XSLFSlide slide = ppt.createSlide();
                XSLFPictureShape picture = slide.createPicture(ppt.addPicture(png.toByteArray(), PictureData.PictureType.PNG));
                picture.setAnchor(new java.awt.geom.Rectangle2D.Double(0, 0, ppt.getPageSize().getWidth(), ppt.getPageSize().getHeight()));
            }
            if (listener != null) listener.onProgress(2, chosen.length, chosen.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ppt.write(out);
            return out.toByteArray();
        }
    }

    private static int[] range(int count) {
        int[] all = new int[count];
        for (int i = 0; i < count; i++) all[i] = i;
        return all;
    }
}
