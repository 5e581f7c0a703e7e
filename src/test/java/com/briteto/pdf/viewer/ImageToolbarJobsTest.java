package com.briteto.pdf.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import app.crop.EditCanvas;
import app.dispatch.PdfController;
import app.editor.EditState;
import app.pdf.render.PdfViewBase;
import blocks.TextBlock;
import com.synedor.documentreader.wordoffice.Taps;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Matrix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image toolbar of the PDF viewer's Edit mode, as a user runs it on a line drawn over a
 * picture: Send to back on the line, then on the picture a drag, Rotate right, a drag, Crop and
 * Replace; back and Save. The saved page draws the picture over the line, turned a quarter, moved
 * by both drags, the picked one, clipped to the crop frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ImageToolbarJobsTest {

    @Test
    public void imageToolbarEditsAreSaved() throws Exception {
        File pdf = picturePdf();
        PdfController chrome = ContentEditSaveTest.edit(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        PdfViewBase pages = activity.docView;
        EditState state = pages.directEditor.session.editState;
        View window = activity.getWindow().getDecorView();

        RectF line = pages.directEditor.layout.getRectInView(block(state, false));
        ContentEditTapTest.tap(pages, line.left + 5, line.centerY());
        Taps.tap(window, "Send to back");
        ContentEditSaveTest.settle();
        // The picture's lower part, below the line.
        RectF image = pages.directEditor.layout.getRectInView(block(state, true));
        ContentEditTapTest.tap(pages, image.centerX(), image.bottom - 5);
        // A drag by the body before the turn, 40 view px right and 30 down.
        float scale = image.width() / 240;
        float x = image.centerX() + image.width() / 4, below = image.bottom - image.height() / 4;
        EditModesTest.drag(pages, x, below, x + 40, below + 30);
        Taps.tap(window, "Rotate right");
        ContentEditSaveTest.settle();
        image = pages.directEditor.layout.getRectInView(state.activeBlock);
        float y = image.top + image.height() / 4;
        EditModesTest.drag(pages, image.centerX(), y, image.centerX() + 40, y + 30);
        // Crop: the frame's bottom right corner drawn in, then Apply.
        crop(activity, 30, 60);
        File red = new File(activity.getFilesDir(), "red.png");
        ImageIO.write(filled(40, 30, 0xFF0000), "png", red);
        Taps.tap(window, "Replace");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
        ContentEditSaveTest.settle();
        EditModesTest.back(chrome);
        PageToolJobsTest.saveAtPrompt(chrome);

        try (PDDocument back = PDDocument.load(pdf)) {
            List<String> draws = new ArrayList<>();
            Matrix[] at = new Matrix[1];
            new PDFStreamEngine() {
                {
                    addOperator(new Concatenate());
                    addOperator(new Save());
                    addOperator(new Restore());
                }

                @Override
                protected void processOperator(Operator operator, List<COSBase> operands) throws java.io.IOException {
                    // A shown text (an erased one keeps only its spacing, no string).
                    if (operator.getName().matches("Tj|TJ") && operands.toString().contains("COSString")) draws.add("text");
                    if (operator.getName().equals("Do")) {
                        draws.add("image");
                        at[0] = getGraphicsState().getCurrentTransformationMatrix();
                    }
                    super.processOperator(operator, operands);
                }
            }.processPage(back.getPage(0));
            // The line went behind the picture; the picture stands a quarter turned clockwise
            // (240 pt down, 120 across) and moved right and down by both drags.
            assertEquals(List.of("text", "image"), draws);
            Matrix m = at[0];
            assertArrayEquals(new float[]{0, -240, 120, 0}, new float[]{m.getScaleX(), m.getShearY(), m.getShearX(),
                    m.getScaleY()}, 0.5f);
            // The turn about the moved centre leaves it at (132, 580) plus the first drag; the second
            // drag adds as much again (less what the guides snap).
            float dx = 40 / scale, dy = 30 / scale;
            assertTrue(m.toString(), m.getTranslateX() > 132 + 1.5f * dx && m.getTranslateY() < 580 - 1.5f * dy);
            // The picked red picture shows inside the crop frame, which cut off its bottom right.
            BufferedImage drawn = new PDFRenderer(back).renderImage(0);
            float left = m.getTranslateX(), top = 792 - m.getTranslateY();
            assertEquals(0xFF0000, drawn.getRGB((int) left + 10, (int) top + 10) & 0xFFFFFF);
            assertEquals(0xFFFFFF, drawn.getRGB((int) left + 110, (int) top + 230) & 0xFFFFFF);
        }
    }

    @Test
    public void undoneDragLeavesThePictureTappableAtItsFirstPlace() throws Exception {
        PdfController chrome = ContentEditSaveTest.edit(picturePdf());
        PdfViewBase pages = chrome.actionHandler.activity.docView;
        EditState state = pages.directEditor.session.editState;
        RectF image = pages.directEditor.layout.getRectInView(block(state, true));
        float x = image.centerX(), y = image.bottom - 5;
        ContentEditTapTest.tap(pages, x, y);
        EditModesTest.drag(pages, x, y, x + 100, y + 100);
        ContentEditSaveTest.settle();
        Taps.tap(chrome.actionHandler.activity.getWindow().getDecorView(), "Undo");
        ContentEditSaveTest.settle();
        // The picture is back where it was drawn, and a tap there finds it.
        ContentEditTapTest.tap(pages, x, y);
        assertTrue(state.activeBlock != null && state.activeBlock.isImage());
        assertEquals(image, pages.directEditor.layout.getRectInView(state.activeBlock));
    }

    @Test
    public void croppedPictureDraggedIsSavedAtItsDropPlace() throws Exception {
        File pdf = picturePdf();
        PdfController chrome = ContentEditSaveTest.edit(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        PdfViewBase pages = activity.docView;
        EditState state = pages.directEditor.session.editState;
        RectF image = pages.directEditor.layout.getRectInView(block(state, true));
        float scale = image.width() / 240;
        ContentEditTapTest.tap(pages, image.centerX(), image.bottom - 5);
        // The crop keeps about the picture's top left 160 x 80 pt; then a drag 100 view px right, 150 down.
        crop(activity, 80 * scale, 40 * scale);
        image = pages.directEditor.layout.getRectInView(state.activeBlock);
        EditModesTest.drag(pages, image.centerX(), image.bottom - 15, image.centerX() + 100, image.bottom + 135);
        EditModesTest.back(chrome);
        PageToolJobsTest.saveAtPrompt(chrome);

        try (PDDocument back = PDDocument.load(pdf)) {
            BufferedImage drawn = new PDFRenderer(back).renderImage(0);
            // The cropped picture at the drop place, cut off where the crop ends; white where it was.
            int left = Math.round(72 + 100 / scale), top = Math.round(272 + 150 / scale);
            assertEquals(0x0000FF, drawn.getRGB(left + 10, top + 10) & 0xFFFFFF);
            assertEquals(0xFFFFFF, drawn.getRGB(left + 200, top + 10) & 0xFFFFFF);
            assertEquals(0xFFFFFF, drawn.getRGB(82, 342) & 0xFFFFFF);
        }
    }

    /** Crop on the selected picture: the frame's bottom right corner drawn in by (dx, dy) view px, then Apply. */
    private static void crop(DocumentActivity activity, float dx, float dy) throws Exception {
        Taps.tap(activity.getWindow().getDecorView(), "Crop");
        ViewGroup content = activity.findViewById(android.R.id.content);
        EditCanvas crop = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof EditCanvas) crop = (EditCanvas) content.getChildAt(i);
        }
        RectF frame = new RectF(crop.screenFrame);
        EditModesTest.drag(crop, frame.right, frame.bottom, frame.right - dx, frame.bottom - dy);
        Taps.tap(activity.getWindow().getDecorView(), "Apply");
        ContentEditSaveTest.settle();
    }

    /** A blue 240 x 120 pt picture at (72, 400) with a 24 pt line over its upper part. */
    private static File picturePdf() throws java.io.IOException {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                out.drawImage(LosslessFactory.createFromImage(doc, filled(60, 30, 0x0000FF)), 72, 400, 240, 120);
                out.beginText();
                out.setFont(PDType1Font.HELVETICA, 24);
                out.newLineAtOffset(72, 480);
                out.showText("Over the picture");
                out.endText();
            }
            doc.save(pdf);
        }
        return pdf;
    }

    /** A w x h picture of one colour. */
    private static BufferedImage filled(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) image.setRGB(x, y, rgb);
        }
        return image;
    }

    /** The page's image block ({@code image} true) or text block, as the editor lists them now. */
    private static TextBlock block(EditState state, boolean image) {
        for (Object o : state.undoStack) {
            if (((TextBlock) o).isImage() == image) return (TextBlock) o;
        }
        throw new AssertionError("no " + (image ? "image" : "text") + " block");
    }
}
