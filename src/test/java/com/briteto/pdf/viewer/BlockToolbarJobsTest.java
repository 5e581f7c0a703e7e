package com.briteto.pdf.viewer;

import android.app.AlertDialog;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.editor.EditState;
import app.pdf.render.PdfViewBase;
import blocks.TextBlock;
import com.synedor.documentreader.wordoffice.Taps;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A text block's toolbar and drags in the PDF viewer's Edit mode, each saved (back, then Save in
 * the "save changes" prompt): Duplicate draws the line a second time, Position and size moves it,
 * a drag puts it where it was dropped, and a corner handle dragged outwards grows its text to the
 * box the viewer then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BlockToolbarJobsTest {

    @Test
    public void duplicatePositionDragAndHandleAreSaved() throws Exception {
        // A 48 pt title over two 24 pt lines; in page points from the top: tops 64, 208 and 268.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blocks.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                line(out, "Big title", 48, 680);
                line(out, "Alpha line", 24, 560);
                line(out, "Beta line", 24, 500);
            }
            doc.save(pdf);
        }
        PdfController chrome = EditModesTest.open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        EditModesTest.tap(chrome.dockBar, ReaderAction.EDIT);
        PdfViewBase pages = activity.docView;
        EditState state = pages.directEditor.session.editState;
        for (int i = 0; i < 100 && state.undoStack.isEmpty(); i++) ContentEditSaveTest.settle();
        TextBlock big = (TextBlock) state.undoStack.get(0);
        TextBlock alpha = (TextBlock) state.undoStack.get(1);
        TextBlock beta = (TextBlock) state.undoStack.get(2);
        View window = activity.getWindow().getDecorView();

        // Position and size on Alpha: X+40, Y+100 (below Beta), W+30.
        RectF at = select(pages, alpha);
        Taps.tap(window, "Position and size");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        fields(dialog.getWindow().getDecorView(), fields);
        float[] added = {40, 100, 30};
        for (int i = 0; i < 3; i++) {
            fields.get(i).setText(String.valueOf(Float.parseFloat(fields.get(i).getText().toString()) + added[i]));
        }
        Taps.tap(dialog.getWindow().getDecorView(), "Apply");
        ContentEditSaveTest.settle();

        // Duplicate on Beta, then Beta dragged 120 px right and 90 px down: the copy stays.
        at = select(pages, beta);
        float perPoint = at.width() / beta.bounds.width();
        Taps.tap(window, "Duplicate");
        ContentEditSaveTest.settle();
        select(pages, beta);
        EditModesTest.drag(pages, at.centerX(), at.centerY(), at.centerX() + 120, at.centerY() + 90);

        // The title's bottom right handle dragged out by half its width and height.
        at = select(pages, big);
        EditModesTest.drag(pages, at.right, at.bottom, at.right + at.width() / 2, at.bottom + at.height() / 2);

        chrome.topBar.backButton.performClick();
        PageToolJobsTest.saveAtPrompt(chrome);
        List<String> lines = new ArrayList<>();
        List<float[]> places = new ArrayList<>();
        try (PDDocument back = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    TextPosition first = positions.get(0);
                    TextPosition last = positions.get(positions.size() - 1);
                    lines.add(text);
                    // Left, top (baseline less the size), right and size, in points from the top left.
                    places.add(new float[]{first.getXDirAdj(), first.getYDirAdj() - first.getFontSizeInPt(),
                            last.getXDirAdj() + last.getWidthDirAdj(), first.getFontSizeInPt()});
                }
            };
            stripper.setSortByPosition(true);
            stripper.getText(back);
        }
        assertEquals(List.of("Big title", "Beta line", "Alpha line", "Beta line"), lines);
        // The title: at its place, about 1.5 times as large (the corner snaps to guides nearby),
        // filling the box the viewer shows.
        assertEquals(72f, places.get(0)[3], 2f);
        assertEquals(big.bounds.left, places.get(0)[0], 0.5f);
        assertEquals(big.bounds.top, places.get(0)[1], 0.5f);
        assertEquals(big.bounds.right, places.get(0)[2], 0.5f);
        assertEquals(72f, big.bounds.left, 0.5f);
        // Beta's copy 14 points right of and below its place; Beta where it was dropped (and is
        // shown), the drag's way off but for a snap to a guide.
        assertEquals(86f, places.get(1)[0], 0.1f);
        assertEquals(282f, places.get(1)[1], 0.1f);
        assertEquals(beta.bounds.left, places.get(3)[0], 0.5f);
        assertEquals(beta.bounds.top, places.get(3)[1], 0.5f);
        assertEquals(72f + 120 / perPoint, places.get(3)[0], 8f);
        assertEquals(268f + 90 / perPoint, places.get(3)[1], 8f);
        // Alpha at X+40, Y+100 in its size, where the viewer shows it.
        assertEquals(112f, places.get(2)[0], 0.1f);
        assertEquals(308f, places.get(2)[1], 0.1f);
        assertEquals(24f, places.get(2)[3], 0.1f);
        assertEquals(308f, alpha.bounds.top, 0.5f);
    }

    /** Draws {@code text} in Helvetica of {@code size} with its baseline {@code y} points up the page, at x 72. */
    private static void line(PDPageContentStream out, String text, float size, float y) throws Exception {
        out.beginText();
        out.setFont(PDType1Font.HELVETICA, size);
        out.newLineAtOffset(72, y);
        out.showText(text);
        out.endText();
    }

    /** A tap on an empty spot, then on {@code block}'s middle (it is selected); its rect on screen. */
    private static RectF select(PdfViewBase pages, TextBlock block) {
        ContentEditTapTest.tap(pages, 10, 10);
        RectF at = pages.directEditor.layout.getRectInView(block);
        ContentEditTapTest.tap(pages, at.centerX(), at.centerY());
        assertEquals(block, pages.directEditor.session.editState.activeBlock);
        return at;
    }

    /** The text fields under {@code view}, in order. */
    static void fields(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
