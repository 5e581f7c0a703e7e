package com.briteto.pdf.viewer;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import app.editor.EditState;
import app.pdf.render.PdfViewBase;
import blocks.TextBlock;
import com.briteto.PDFViewEditorActivity;
import content.ContentNode;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Content editing in the PDF viewer: turning it on (as the EDIT mode does, setDirectEditing) loads
 * the shown page's text blocks, a tap on a line of text selects that block (the view draws its
 * handles), and a second tap, at the line's right end, starts editing its text with the caret at the
 * end (drawn there), where a typed key and the keyboard's text go; leaving editing drops the
 * selection and the edit.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentEditTapTest {

    @Test
    public void tapSelectsTextBlockAndTypingEditsIt() throws Exception {
        DocumentActivity activity = openEditing(textPdf("text.pdf", "Hello editor"));
        PdfViewBase pages = activity.docView;
        ContentNode session = pages.directEditor.session;
        EditState state = session.editState;
        assertEquals(0, state.pageIndex);
        assertEquals(1, state.undoStack.size());
        TextBlock block = (TextBlock) state.undoStack.get(0);
        assertEquals("Hello editor", block.text.trim());

        RectF onScreen = pages.directEditor.layout.getRectInView(block);
        View pageView = pages.getDisplayedView();
        assertTrue(onScreen.toShortString(), new RectF(pageView.getLeft(), pageView.getTop(),
                pageView.getRight(), pageView.getBottom()).contains(onScreen));
        tap(pages, onScreen.centerX(), onScreen.centerY());

        assertSame(block, state.activeBlock);
        assertEquals(1, state.editState);
        int accent = pages.directEditor.layout.textMeasurer.selectionStrokePaint.getColor();
        ShadowCanvas drawn = drawn(pages);
        boolean handles = false;
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            handles |= drawn.getDrawnCircle(i).paint.getColor() == accent;
        }
        assertTrue("selection handles drawn", handles);

        // A second tap, at the right end of the line, starts editing its text with the caret at the
        // end, where it is drawn; a typed key goes there.
        tap(pages, onScreen.right - 1, onScreen.centerY());
        assertTrue(state.isLoading);
        assertEquals(state.textBuffer.length(), state.textPosition);
        ShadowCanvas.RectPaintHistoryEvent caret = drawn(pages).getLastDrawnRect();
        assertEquals(accent, caret.paint.getColor());
        float end = pages.directEditor.layout.getCharBounds(state.textBuffer.length()).left;
        assertEquals(end, (caret.left + caret.right) / 2, 0.5f);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        assertEquals(13, state.textBuffer.length());
        assertTrue(state.textBuffer.toString(), state.textBuffer.toString().endsWith("x"));
        // The on-screen keyboard's text goes in the same way, through the view's input connection.
        assertTrue(pages.onCheckIsTextEditor());
        pages.onCreateInputConnection(new EditorInfo()).commitText("y", 1);
        assertTrue(state.textBuffer.toString(), state.textBuffer.toString().endsWith("xy"));

        // Leaving editing ends the text edit and drops the selection.
        activity.setDirectEditing(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(state.isLoading);
        assertNull(state.activeBlock);
        assertEquals(0, state.editState);
        assertFalse(pages.onCheckIsTextEditor());
    }

    /**
     * What the document view draws (its dispatchDraw, as the framework calls it; Robolectric's
     * legacy View.draw draws only the background).
     */
    private static ShadowCanvas drawn(PdfViewBase view) throws Exception {
        Canvas canvas = new Canvas();
        Method dispatchDraw = ViewGroup.class.getDeclaredMethod("dispatchDraw", Canvas.class);
        dispatchDraw.setAccessible(true);
        dispatchDraw.invoke(view, canvas);
        return shadowOf(canvas);
    }

    /** A PDF named {@code name} in the app's files folder; see {@link #textPdf(File, String...)}. */
    public static File textPdf(String name, String... lines) throws Exception {
        return textPdf(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), lines);
    }

    /** Writes {@code pdf}: one page per line, each showing its line in 24 pt Helvetica at (72, 600). */
    public static File textPdf(File pdf, String... lines) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (String line : lines) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 24);
                    text.newLineAtOffset(72, 600);
                    text.showText(line);
                    text.endText();
                }
            }
            doc.save(pdf);
        }
        return pdf;
    }

    /**
     * Opens {@code pdf} in the PDF editor (PDFViewEditorActivity, as home does) with content
     * editing on, once the shown page's blocks are loaded.
     */
    public static DocumentActivity openEditing(File pdf) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PDFViewEditorActivity.class);
        intent.setData(Uri.fromFile(pdf));
        intent.putExtra("filePath", pdf.getAbsolutePath());
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.setDirectEditing(true);
        EditState state = activity.docView.directEditor.session.editState;
        // The blocks are read on the editor's worker and handed back on the UI thread.
        for (int i = 0; i < 100 && state.undoStack.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    public static void tap(View view, float x, float y) {
        SystemClock.sleep(400);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
