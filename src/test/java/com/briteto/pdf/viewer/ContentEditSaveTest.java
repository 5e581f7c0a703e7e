package com.briteto.pdf.viewer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.editor.EditState;
import app.editor.TextEditQueue;
import app.pdf.render.PdfPageView;
import app.pdf.render.PdfViewBase;
import blocks.TextBlock;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;
import editor.input.EditMode;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Content editing as the user does it from the dock's Edit cell, then Save: words typed at the end
 * of a line, a line break and a deleted letter are in the saved file, and undo takes typing back;
 * Add text puts a new line on the page (in the editor's fonts where Helvetica has no glyph) and Add
 * image a picked picture, both saved; the text dock's B and I on a selected word are saved in
 * bold and italic fonts, U and S as a line under and through it, a font as that font, and B at the
 * caret on the text typed next.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentEditSaveTest {

    private static final String LINE = "The cat sat on the mat.";

    @Test
    public void typedWordsAreSavedAndUndoTakesThemBack() throws Exception {
        File pdf = ContentEditTapTest.textPdf("typed.pdf", LINE);
        PdfController chrome = edit(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        caretAtLineEnd(activity);
        type(activity, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_DEL);
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.chrome_text_edit_not_saved)));
        assertEquals(List.of(LINE + " zq", "ha"), saved(chrome, pdf));

        // Undo, tapped until it greys out (a further tap does nothing), takes the typing back.
        File other = ContentEditTapTest.textPdf("undone.pdf", LINE);
        chrome = edit(other);
        activity = chrome.actionHandler.activity;
        caretAtLineEnd(activity);
        type(activity, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_Q);
        View undo = chrome.topBar.undoButton;
        int taps = 0;
        for (; undo.isEnabled() && taps < 10; taps++) {
            touch(undo);
            settle(activity);
        }
        assertEquals(3, taps);
        touch(undo);
        assertEquals(List.of(LINE), saved(chrome, other));
    }

    /**
     * The words typed at a line's end are drawn on the page (its image, as the user sees it) once
     * a tap elsewhere ends the edit, and Undo draws the line as it was.
     */
    @Test
    public void typedWordsAreDrawnOnThePageAndUndoDrawsTheOldLine() throws Exception {
        PdfController chrome = edit(ContentEditTapTest.textPdf("drawn.pdf", LINE));
        DocumentActivity activity = chrome.actionHandler.activity;
        PdfViewBase pages = activity.docView;
        RectF line = new RectF(pages.directEditor.layout.getRectInView(
                (TextBlock) pages.directEditor.session.editState.undoStack.get(0)));
        int end = darkEnd(pages, line);
        caretAtLineEnd(activity);
        type(activity, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_W);
        tapOutside(pages);
        assertTrue(end + " -> " + darkEnd(pages, line), darkEnd(pages, line) > end + 10);
        View undo = chrome.topBar.undoButton;
        for (int taps = 0; undo.isEnabled() && taps < 10; taps++) {
            touch(undo);
            settle(activity);
        }
        assertEquals(end, darkEnd(pages, line));
    }

    /** The rightmost dark pixel's x in the shown page image, in the rows of {@code line} (view coordinates). */
    private static int darkEnd(PdfViewBase pages, RectF line) {
        PdfPageView page = (PdfPageView) pages.getDisplayedView();
        Bitmap image = ((BitmapDrawable) page.pageImageView.getDrawable()).getBitmap();
        float scale = image.getWidth() / (float) page.getWidth();
        int end = -1;
        for (int y = (int) ((line.top - page.getTop()) * scale); y < (line.bottom - page.getTop()) * scale; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getPixel(x, y);
                if (pixel >>> 24 > 128 && (pixel & 0xFF) < 128) end = Math.max(end, x);
            }
        }
        return end;
    }

    @Test
    public void addedTextIsSaved() throws Exception {
        File pdf = ContentEditTapTest.textPdf("added.pdf", LINE);
        PdfController chrome = edit(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        PdfViewBase pages = activity.docView;
        View page = pages.getDisplayedView();
        // A box left empty (placed, then a tap outside) adds nothing; the next one is typed into,
        // in Latin and in Cyrillic, which Helvetica lacks and the editor's Noto Sans has.
        EditModesTest.tap(chrome.toolContainer, EditMode.InsertText);
        ContentEditTapTest.tap(pages, page.getLeft() + page.getWidth() * 0.2f, page.getTop() + page.getHeight() * 0.4f);
        tapOutside(pages);
        EditModesTest.tap(chrome.toolContainer, EditMode.InsertText);
        ContentEditTapTest.tap(pages, page.getLeft() + page.getWidth() * 0.2f, page.getTop() + page.getHeight() * 0.6f);
        type(activity, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_SPACE);
        // The keyboard's word in one go, as a key event carrying characters.
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "кот", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        settle();
        tapOutside(pages);
        assertEquals(List.of(LINE, "hi кот"), saved(chrome, pdf));
    }

    @Test
    public void addedImageIsSaved() throws Exception {
        File pdf = ContentEditTapTest.textPdf("picture.pdf", LINE);
        PdfController chrome = edit(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        // The picker's picture is a PNG; the viewer hands it on as a ".img" copy.
        File picture = new File(activity.getFilesDir(), "red.png");
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) red.setRGB(x, y, 0xFF0000);
        }
        ImageIO.write(red, "png", picture);
        EditModesTest.tap(chrome.toolContainer, EditMode.InsertImage);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        View page = activity.docView.getDisplayedView();
        ContentEditTapTest.tap(activity.docView, page.getLeft() + page.getWidth() * 0.5f, page.getTop() + page.getHeight() * 0.6f);
        settle();

        assertEquals(List.of(LINE), saved(chrome, pdf));
        try (PDDocument back = PDDocument.load(pdf)) {
            List<PDImageXObject> images = new ArrayList<>();
            for (COSName name : back.getPage(0).getResources().getXObjectNames()) {
                images.add((PDImageXObject) back.getPage(0).getResources().getXObject(name));
            }
            assertEquals(1, images.size());
            assertEquals(40, images.get(0).getWidth());
            assertEquals(0xFF0000, images.get(0).getImage().getRGB(20, 15) & 0xFFFFFF);
        }
    }

    @Test
    public void boldAndItalicFromTheTextDockAreSaved() throws Exception {
        // Two lines on one page, each its own block.
        File pdf = linesPdf("styled.pdf", LINE, "Dogs run");
        PdfController chrome = edit(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        View window = activity.getWindow().getDecorView();
        // The selected word's start on each line: B on the first, I on the second.
        int[] words = new int[2];
        words[0] = selectWord(activity, 0);
        touch(Taps.shown(window, "B"));
        words[1] = selectWord(activity, 1);
        touch(Taps.shown(window, "I"));
        assertEquals(List.of(LINE, "Dogs run"), saved(chrome, pdf));
        List<String> fonts = new ArrayList<>();
        try (PDDocument back = PDDocument.load(pdf)) {
            new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    // The selected word's font, then the first word's (not selected).
                    fonts.add(positions.get(words[fonts.size() / 2]).getFont().getName());
                    fonts.add(positions.get(0).getFont().getName());
                }
            }.getText(back);
        }
        assertEquals(List.of("Helvetica-Bold", "Helvetica", "Helvetica-Oblique", "Helvetica"), fonts);
    }

    /** A double tap on the right half of a word's last letter selects that word, and B makes it bold. */
    @Test
    public void wordDoubleTappedAtItsLastLetterIsSelectedAndSavedBold() throws Exception {
        File pdf = linesPdf("wordend.pdf", LINE);
        PdfController chrome = edit(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        PdfViewBase pages = activity.docView;
        EditState state = pages.directEditor.session.editState;
        RectF line = pages.directEditor.layout.getRectInView((TextBlock) state.undoStack.get(0));
        ContentEditTapTest.tap(pages, line.centerX(), line.centerY());
        ContentEditTapTest.tap(pages, line.centerX(), line.centerY());
        // The right half of the "t" ending "cat" (characters 4 to 6), as the editor lays its text out.
        float t = pages.directEditor.layout.getCharBounds(6).left;
        float x = t + (pages.directEditor.layout.getCharBounds(7).left - t) * 0.75f;
        ContentEditTapTest.tap(pages, x, line.centerY());
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, line.centerY(), 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, line.centerY(), 0));
        settle();
        assertEquals(4, state.selectionState.min());
        assertEquals(7, state.selectionState.max());
        touch(Taps.shown(activity.getWindow().getDecorView(), "B"));
        assertEquals(List.of(LINE), saved(chrome, pdf));
        StringBuilder bold = new StringBuilder();
        try (PDDocument back = PDDocument.load(pdf)) {
            new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (TextPosition p : positions) bold.append(p.getFont().getName().endsWith("-Bold") ? "B" : "-");
                }
            }.getText(back);
        }
        assertEquals("----BBB----------------", bold.toString());
    }

    @Test
    public void underlineStrikeFontAndCaretBoldFromTheTextDockAreSaved() throws Exception {
        File pdf = linesPdf("lines.pdf", LINE, "Dogs run", "Ants dig");
        PdfController chrome = edit(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        View window = activity.getWindow().getDecorView();
        // B with only the caret at the line's end and " cat" typed there, then U on the first
        // "cat"; S on "run"; the font panel's serif on "dig".
        caretAtLineEnd(activity);
        touch(Taps.shown(window, "B"));
        type(activity, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_T);
        selectWord(activity, 0);
        touch(Taps.shown(window, "U"));
        selectWord(activity, 1);
        touch(Taps.shown(window, "S"));
        selectWord(activity, 2);
        touch(Taps.shown(window, "Ag"));
        touch(Taps.shown(window, "serif"));
        assertEquals(List.of(LINE + " cat", "Dogs run", "Ants dig"), saved(chrome, pdf));
        // Each word's font, and each filled rect as the glyphs over it and whether it lies under
        // their baseline or through them.
        List<String> fonts = new ArrayList<>();
        List<TextPosition> glyphs = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        try (PDDocument back = PDDocument.load(pdf)) {
            new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (int i = 0; i < positions.size(); i++) {
                        if (i == 0 || " ".equals(positions.get(i - 1).getUnicode())) {
                            fonts.add(positions.get(i).getFont().getName());
                        }
                    }
                    glyphs.addAll(positions);
                }
            }.getText(back);
            PDFStreamParser parser = new PDFStreamParser(back.getPage(0));
            parser.parse();
            List<Object> tokens = parser.getTokens();
            for (int t = 4; t < tokens.size(); t++) {
                if (!(tokens.get(t) instanceof Operator) || !"re".equals(((Operator) tokens.get(t)).getName())) continue;
                float[] r = new float[4];
                for (int k = 0; k < 4; k++) r[k] = ((COSNumber) tokens.get(t - 4 + k)).floatValue();
                // The rect's middle from the page's top, as the glyphs' baselines are given.
                float y = 792 - r[1] - r[3] / 2;
                StringBuilder over = new StringBuilder();
                float baseline = 0;
                for (TextPosition g : glyphs) {
                    float x = g.getXDirAdj() + g.getWidthDirAdj() / 2;
                    if (x > r[0] && x < r[0] + r[2] && Math.abs(y - g.getYDirAdj()) < 24) {
                        over.append(g.getUnicode());
                        baseline = g.getYDirAdj();
                    }
                }
                lines.add(over + (y > baseline ? " under" : " through"));
            }
        }
        assertEquals(List.of("Helvetica", "Helvetica", "Helvetica", "Helvetica", "Helvetica", "Helvetica",
                "Helvetica-Bold", "Helvetica", "Helvetica", "Helvetica", "Times-Roman"), fonts);
        assertEquals(List.of("cat under", "run through"), lines);
    }

    /** A page of {@code lines} in 24 pt Helvetica, 60 points apart, each its own block. */
    private static File linesPdf(String name, String... lines) throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 24);
                text.newLineAtOffset(72, 660);
                for (String line : lines) {
                    text.newLineAtOffset(0, -60);
                    text.showText(line);
                }
                text.endText();
            }
            doc.save(pdf);
        }
        return pdf;
    }

    /**
     * Taps the page's line {@code index} (selected), again (its text edited), then twice at once:
     * the word there is selected; its start is returned.
     */
    private static int selectWord(DocumentActivity activity, int index) {
        PdfViewBase pages = activity.docView;
        EditState state = pages.directEditor.session.editState;
        RectF line = pages.directEditor.layout.getRectInView((TextBlock) state.undoStack.get(index));
        ContentEditTapTest.tap(pages, line.centerX(), line.centerY());
        ContentEditTapTest.tap(pages, line.centerX(), line.centerY());
        // The middle of the line's sixth character, as the editor lays its text out.
        float x = (pages.directEditor.layout.getCharBounds(5).left + pages.directEditor.layout.getCharBounds(6).left) / 2;
        ContentEditTapTest.tap(pages, x, line.centerY());
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, line.centerY(), 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, line.centerY(), 0));
        settle();
        assertTrue("no word selected", state.selectionState.isDistinct());
        return state.selectionState.min();
    }

    /** Opens {@code pdf} as the home list does, taps the dock's Edit cell and waits for the page's blocks. */
    static PdfController edit(File pdf) throws Exception {
        PdfController chrome = EditModesTest.open(pdf);
        EditModesTest.tap(chrome.dockBar, ReaderAction.EDIT);
        EditState state = chrome.actionHandler.activity.docView.directEditor.session.editState;
        for (int i = 0; i < 100 && state.undoStack.isEmpty(); i++) settle();
        assertFalse("no blocks read", state.undoStack.isEmpty());
        return chrome;
    }

    /** Taps the page's line (it is selected), then its right end: the caret stands after its text. */
    private static void caretAtLineEnd(DocumentActivity activity) {
        PdfViewBase pages = activity.docView;
        EditState state = pages.directEditor.session.editState;
        RectF line = pages.directEditor.layout.getRectInView((TextBlock) state.undoStack.get(0));
        ContentEditTapTest.tap(pages, line.centerX(), line.centerY());
        ContentEditTapTest.tap(pages, line.right - 1, line.centerY());
        assertEquals(LINE.length(), state.textPosition);
    }

    /** Presses and lets go of each key, the editor's work awaited after each. */
    private static void type(DocumentActivity activity, int... keys) {
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            settle(activity);
        }
    }

    /** A tap on the page's bottom margin, away from any block. */
    private static void tapOutside(PdfViewBase pages) {
        View page = pages.getDisplayedView();
        ContentEditTapTest.tap(pages, page.getLeft() + page.getWidth() * 0.5f, page.getTop() + page.getHeight() * 0.9f);
        settle();
    }

    /** A finger's tap in the middle of {@code view} (a disabled view takes no click). */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        settle();
    }

    /**
     * Leaves the mode with the top bar's back and taps Save in the "save changes" dialog; the
     * saved file's text lines as PDFBox reads them.
     */
    private static List<String> saved(PdfController chrome, File pdf) throws Exception {
        chrome.topBar.backButton.performClick();
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull("no save prompt: nothing was changed", prompt);
        clickText(prompt.getWindow().getDecorView(), chrome.actionHandler.activity.getString(R.string.chrome_save));
        settle();
        assertEquals(ReaderAction.VIEW, chrome.modes.primary);
        try (PDDocument back = PDDocument.load(pdf)) {
            return List.of(new PDFTextStripper().getText(back).trim().split("\\R"));
        }
    }

    /** Clicks the last clickable text view showing {@code text} (the dialog's button, not its title). */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Settles until the editor's queue has no task left and the main looper nothing due, as each
     * edit goes between the two more than once and a busy machine may take longer than one settle.
     */
    private static void settle(DocumentActivity activity) {
        TextEditQueue queue = (TextEditQueue) activity.docView.directEditor.session.queue;
        for (int i = 0; i < 100; i++) {
            settle();
            if (queue.pendingCount.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    /** Lets the editor's worker and the main looper finish their work. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
