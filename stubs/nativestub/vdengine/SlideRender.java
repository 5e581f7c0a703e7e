// Stand-in for libvdengine's slide renderer and PDF writer (behind VdSlidesNative.renderTile,
// renderThumb, renderShape, exportPdf), which cannot be had: draws a PptxDeck's slide plainly (a
// white page, each shape's fill, outline and text) on an Android canvas, and writes one PDF page per
// slide of the same drawing through Apache PDFBox.
package nativestub.vdengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSimpleShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

/** Plain drawings of a deck's slides: raster tiles and PDF pages. */
final class SlideRender {
    private static final double DEFAULT_SIZE_PT = 18;

    private SlideRender() {
    }

    /**
     * Draws the part of slide [slide] from ([x], [y]) slide px at [scale] bitmap px per slide px
     * into [bitmap]; [onlyShape] >= 0 draws that shape alone on a clear bitmap.
     */
    static void draw(PptxDeck deck, int slide, int onlyShape, float scale, float x, float y, Bitmap bitmap) {
        XSLFSlide s = deck.slide(slide);
        if (s == null || bitmap == null) return;
        bitmap.eraseColor(onlyShape >= 0 ? android.graphics.Color.TRANSPARENT : android.graphics.Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        canvas.translate(-x, -y);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (XSLFShape shape : s.getShapes()) {
            if (onlyShape >= 0 && shape.getShapeId() != onlyShape) continue;
            Rectangle2D a = shape.getAnchor();
            if (a == null) continue;
            float k = (float) PptxDeck.PX_PER_PT;
            RectF r = new RectF((float) a.getX() * k, (float) a.getY() * k,
                    (float) a.getMaxX() * k, (float) a.getMaxY() * k);
            Color fill = shape instanceof XSLFSimpleShape ? ((XSLFSimpleShape) shape).getFillColor() : null;
            if (fill != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getRGB());
                canvas.drawRect(r, paint);
            }
            Color line = shape instanceof XSLFSimpleShape ? ((XSLFSimpleShape) shape).getLineColor() : null;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(line != null ? line.getRGB() : 0xFFBDBDBD);
            canvas.drawRect(r, paint);
            if (shape instanceof XSLFPictureShape) {
                canvas.drawLine(r.left, r.top, r.right, r.bottom, paint);
                canvas.drawLine(r.left, r.bottom, r.right, r.top, paint);
            }
            if (!(shape instanceof XSLFTextShape)) continue;
            paint.setStyle(Paint.Style.FILL);
            float baseline = r.top + 4f;
            for (XSLFTextParagraph p : ((XSLFTextShape) shape).getTextParagraphs()) {
                XSLFTextRun run = p.getTextRuns().isEmpty() ? null : p.getTextRuns().get(0);
                float size = (float) (size(run) * PptxDeck.PX_PER_PT);
                paint.setTextSize(size);
                paint.setTypeface(run != null && run.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                paint.setColor(android.graphics.Color.BLACK);
                baseline += size;
                canvas.drawText(p.getText(), r.left + 4f, baseline, paint);
                baseline += size * 0.2f;
            }
        }
    }

    private static double size(XSLFTextRun run) {
        Double size = run == null ? null : run.getFontSize();
        return size == null || size <= 0 ? DEFAULT_SIZE_PT : size;
    }

    /** The whole slide fitted to the bitmap's width. */
    static void thumb(PptxDeck deck, int slide, Bitmap bitmap) {
        if (bitmap == null) return;
        double slideWpx = deck.ppt.getPageSize().getWidth() * PptxDeck.PX_PER_PT;
        draw(deck, slide, -1, (float) (bitmap.getWidth() / slideWpx), 0f, 0f, bitmap);
    }

    /** A PDF of the slides [only] (all when null), one page of the slide's size each. */
    static byte[] pdf(PptxDeck deck, int[] only) throws IOException {
        Dimension size = deck.ppt.getPageSize();
        List<XSLFSlide> slides = deck.slides();
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < slides.size(); i++) {
                if (only != null && !contains(only, i)) continue;
                PDPage page = new PDPage(new PDRectangle((float) size.getWidth(), (float) size.getHeight()));
                pdf.addPage(page);
                try (PDPageContentStream out = new PDPageContentStream(pdf, page)) {
                    for (XSLFShape shape : slides.get(i).getShapes()) drawPdf(pdf, out, shape, (float) size.getHeight());
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            pdf.save(bytes);
            return bytes.toByteArray();
        }
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) if (v == value) return true;
        return false;
    }

    /** One shape on a PDF page of height [pageH] (points, y up): fill, outline, picture, text lines. */
    private static void drawPdf(PDDocument pdf, PDPageContentStream out, XSLFShape shape, float pageH) throws IOException {
        Rectangle2D a = shape.getAnchor();
        if (a == null) return;
        float left = (float) a.getX(), top = pageH - (float) a.getY(), w = (float) a.getWidth(), h = (float) a.getHeight();
        if (shape instanceof XSLFPictureShape) {
            try {
                byte[] data = ((XSLFPictureShape) shape).getPictureData().getData();
                out.drawImage(PDImageXObject.createFromByteArray(pdf, data, "picture"), left, top - h, w, h);
                return;
            } catch (IOException | IllegalArgumentException e) {
                // An image PDFBox can't read is drawn as its outline.
            }
        }
        Color fill = shape instanceof XSLFSimpleShape ? ((XSLFSimpleShape) shape).getFillColor() : null;
        if (fill != null) {
            out.setNonStrokingColor(fill);
            out.addRect(left, top - h, w, h);
            out.fill();
        }
        Color line = shape instanceof XSLFSimpleShape ? ((XSLFSimpleShape) shape).getLineColor() : null;
        if (line != null) {
            out.setStrokingColor(line);
            out.addRect(left, top - h, w, h);
            out.stroke();
        }
        if (!(shape instanceof XSLFTextShape)) return;
        float baseline = top - 3f;
        out.setNonStrokingColor(Color.BLACK);
        for (XSLFTextParagraph p : ((XSLFTextShape) shape).getTextParagraphs()) {
            XSLFTextRun run = p.getTextRuns().isEmpty() ? null : p.getTextRuns().get(0);
            float fontSize = (float) size(run);
            baseline -= fontSize;
            String text = winAnsi(p.getText());
            if (!text.isEmpty()) {
                out.beginText();
                out.setFont(run != null && run.isBold() ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA, fontSize);
                out.newLineAtOffset(left + 3f, baseline);
                out.showText(text);
                out.endText();
            }
            baseline -= fontSize * 0.2f;
        }
    }

    /** [text] with the characters the standard PDF fonts can't show replaced by '?'. */
    private static String winAnsi(String text) {
        StringBuilder b = new StringBuilder(text.length());
        for (char c : text.toCharArray()) b.append(c >= 32 && c < 127 || c >= 160 && c <= 255 ? c : '?');
        return b.toString();
    }
}
