package com.syromex.pdf.editor.ui.chrome.widget;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.editor.EditState;
import app.pdf.render.PdfViewBase;
import blocks.TextBlock;
import com.briteto.PDFViewEditorActivity;
import com.briteto.pdf.viewer.DocumentActivity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF editor's context toolbar: a tap selecting a text block shows that block's actions as
 * buttons, and its Delete button takes the block off the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextToolbarActionsTest {

    @Test
    public void selectedBlockShowsItsActionsAndDeleteRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getFilesDir(), "toolbar.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 24);
                text.newLineAtOffset(72, 600);
                text.showText("Hello toolbar");
                text.endText();
            }
            doc.save(pdf);
        }
        Intent intent = new Intent(app, PDFViewEditorActivity.class);
        intent.setData(Uri.fromFile(pdf));
        intent.putExtra("filePath", pdf.getAbsolutePath());
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.setDirectEditing(true);
        PdfViewBase pages = activity.docView;
        ContentNode session = pages.directEditor.session;
        EditState state = session.editState;
        for (int i = 0; i < 100 && state.undoStack.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextBlock block = (TextBlock) state.undoStack.get(0);
        ContextToolbarView toolbar = activity.chromeHost.host.toolbar;
        assertEquals(View.GONE, toolbar.getVisibility());

        RectF onScreen = pages.directEditor.layout.getRectInView(block);
        tap(pages, onScreen.centerX(), onScreen.centerY());
        assertSame(block, state.activeBlock);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        List<Button> buttons = new ArrayList<>();
        collect(toolbar, buttons);
        List<String> labels = new ArrayList<>();
        for (Button b : buttons) {
            labels.add(b.getText().toString());
        }
        assertEquals(Arrays.asList("Inspect", "Edit", "Duplicate", "Delete", "Geometry"), labels);

        buttons.get(labels.indexOf("Delete")).performClick();
        for (int i = 0; i < 100 && !session.engineRef.engine().getPageBlocks(0).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, session.engineRef.engine().getPageBlocks(0).size());
    }

    private static void collect(View v, List<Button> out) {
        if (v instanceof Button) {
            out.add((Button) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A finger down and up at (x, y) on the document view, 400 ms after the last one. */
    private static void tap(View view, float x, float y) {
        SystemClock.sleep(400);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
