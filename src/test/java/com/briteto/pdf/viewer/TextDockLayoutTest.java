package com.briteto.pdf.viewer;

import android.app.AlertDialog;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.editor.EditState;
import app.pdf.render.PdfViewBase;
import blocks.TextBlock;
import chrome.MessageDialog;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;
import com.syromex.pdf.editor.ui.features.text.RteDock;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The text dock's block layout as the user sets it from the dock, then Save: Right and Centre
 * place each line of a two-line block in its box (as wide as its longer line), Right on a line
 * widened by Position and size ends it at the box's new right edge, "• List" and
 * "1. List" begin the line with their mark, and 2x line spacing on a line broken by Enter puts
 * its second line two sizes below the first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TextDockLayoutTest {

    @Test
    public void alignmentListsAndLineSpacingAreSaved() throws Exception {
        // Blocks in 20 pt Helvetica: two of two lines 1.2 sizes apart, four of one line.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "layout.pdf");
        String[][] blocks = {{"Right edge here", "Short"}, {"Centred over this", "Mid"}, {"Milk"}, {"Eggs"},
                {"Bread."}, {"Wide"}};
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                for (int i = 0; i < blocks.length; i++) {
                    for (int j = 0; j < blocks[i].length; j++) {
                        text.beginText();
                        text.setFont(PDType1Font.HELVETICA, 20);
                        text.newLineAtOffset(72, 700 - 70 * i - 24 * j);
                        text.showText(blocks[i][j]);
                        text.endText();
                    }
                }
            }
            doc.save(pdf);
        }
        PdfController chrome = EditModesTest.open(pdf);
        EditModesTest.tap(chrome.dockBar, ReaderAction.EDIT);
        DocumentActivity activity = chrome.actionHandler.activity;
        RteDock dock = activity.findViewById(R.id.chromeRteDock);

        // The alignment panel's icons: left, centre, right, justify.
        edit(activity, "Right edge here", false);
        pick(dock.alignLeftButton, dock.alignButtons[2]);
        // "Wide" widened by 40 points in Position and size, then Right.
        ContentEditTapTest.tap(activity.docView, 10, 10);
        RectF wide = activity.docView.directEditor.layout.getRectInView(
                (TextBlock) activity.docView.directEditor.session.editState.undoStack.get(5));
        ContentEditTapTest.tap(activity.docView, wide.centerX(), wide.centerY());
        Taps.tap(activity.getWindow().getDecorView(), "Position and size");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        BlockToolbarJobsTest.fields(dialog.getWindow().getDecorView(), fields);
        fields.get(2).setText(String.valueOf(Float.parseFloat(fields.get(2).getText().toString()) + 40));
        Taps.tap(dialog.getWindow().getDecorView(), "Apply");
        ContentEditSaveTest.settle();
        edit(activity, "Wide", false);
        pick(dock.alignLeftButton, dock.alignButtons[2]);
        edit(activity, "Centred over this", false);
        pick(dock.alignLeftButton, dock.alignButtons[1]);
        edit(activity, "Milk", false);
        pick(dock.listButton, dock.bulletListButton);
        edit(activity, "Eggs", false);
        pick(dock.listButton, dock.numberedListButton);
        edit(activity, "Bread.", true);
        for (int key : new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            ContentEditSaveTest.settle();
        }
        // The line spacing panel's chips: 0.9x, 1x, 1.15x, 1.2x, 1.5x, 2x.
        pick(dock.lineSpacingButton, dock.lineSpacingViews[5]);
        chrome.topBar.backButton.performClick();
        ContentEditSaveTest.settle();
        MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no save prompt: nothing was changed", prompt);
        prompt.primaryButton.performClick();
        ContentEditSaveTest.settle();
        assertEquals(ReaderAction.VIEW, chrome.modes.primary);

        // Each saved line: its text, its left and right ends and its baseline.
        Map<String, float[]> lines = new HashMap<>();
        try (PDDocument back = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    TextPosition last = positions.get(positions.size() - 1);
                    lines.put(text, new float[]{positions.get(0).getXDirAdj(),
                            last.getXDirAdj() + last.getWidthDirAdj(), positions.get(0).getYDirAdj()});
                }
            };
            stripper.setSortByPosition(true);
            stripper.getText(back);
        }
        assertEquals(lines.keySet().toString(), 9, lines.size());
        float right = lines.get("Right edge here")[1];
        assertEquals(right, lines.get("Short")[1], 0.5f);
        float centre = (72 + lines.get("Centred over this")[1]) / 2;
        assertEquals(centre, (lines.get("Mid")[0] + lines.get("Mid")[1]) / 2, 0.5f);
        assertEquals(72, lines.get("• Milk")[0], 0.5f);
        assertNotNull(lines.get("1. Eggs"));
        assertEquals(72 + PDType1Font.HELVETICA.getStringWidth("Wide") / 50 + 40, lines.get("Wide")[1], 0.5f);
        assertEquals(40, lines.get("xy")[2] - lines.get("Bread.")[2], 0.5f);
    }

    /**
     * Taps the page's block whose text starts with {@code start} (it is selected), then again (its
     * text is edited), at its right end when {@code atEnd} (the caret after its text).
     */
    private static void edit(DocumentActivity activity, String start, boolean atEnd) {
        PdfViewBase pages = activity.docView;
        EditState state = pages.directEditor.session.editState;
        for (int i = 0; i < 100 && state.undoStack.isEmpty(); i++) ContentEditSaveTest.settle();
        TextBlock block = null;
        for (Object b : state.undoStack) {
            if (((TextBlock) b).text.startsWith(start)) block = (TextBlock) b;
        }
        assertNotNull("no block " + start, block);
        RectF line = pages.directEditor.layout.getRectInView(block);
        ContentEditTapTest.tap(pages, line.centerX(), line.centerY());
        ContentEditTapTest.tap(pages, atEnd ? line.right - 1 : line.centerX(), line.centerY());
        ContentEditSaveTest.settle();
    }

    /** Taps {@code choice} in the dock's panel, opening the panel with {@code opener} when it isn't shown. */
    private static void pick(View opener, View choice) {
        if (!choice.isShown()) touch(opener);
        assertTrue("panel not shown", choice.isShown());
        touch(choice);
    }

    /** A finger's tap in the middle of {@code view}. */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ContentEditSaveTest.settle();
    }
}
