/*
 * Opens a one-line text PDF for editing through ContentEditTapTest's helpers, taps the middle of
 * the first text block's on-screen rectangle and reads the toolbar's buttons by walking its view
 * tree. After the Delete click the test polls the engine's block list for page 0 while idling the
 * main looper, until it is empty or the attempts run out.
 */
package com.syromex.pdf.editor.ui.chrome.widget;

import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.editor.EditState;
import app.pdf.render.PdfViewBase;
import blocks.TextBlock;
import com.briteto.pdf.viewer.DocumentActivity;
import content.ContentNode;

import com.briteto.pdf.viewer.ContentEditTapTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static com.briteto.pdf.viewer.ContentEditTapTest.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF editor's context toolbar: a tap selecting a text block shows that block's actions as
 * buttons, and its Delete button takes the block off the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextToolbarActionsTest {

    @Test
    public void selectedBlockShowsItsActionsAndDeleteRemovesIt() throws Exception {
        DocumentActivity activity = ContentEditTapTest.openEditing(ContentEditTapTest.textPdf("toolbar.pdf", "Hello toolbar"));
        PdfViewBase pages = activity.docView;
        ContentNode session = pages.directEditor.session;
        EditState state = session.editState;
        // The block is taken from index 0 of the edit state's undo stack and cast to TextBlock.
        TextBlock block = (TextBlock) state.undoStack.get(0);
        ContextToolbarView toolbar = activity.chromeHost.host.toolbar;
        // The toolbar is GONE before any selection, so the later VISIBLE check shows that the tap
        // brought it up.
        assertEquals(View.GONE, toolbar.getVisibility());

        // getRectInView maps the block into the document view's coordinates, the ones tap takes,
        // so the rectangle's centre lands on the block.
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
        assertEquals(Arrays.asList("Inspect", "Edit", "Duplicate", "Delete", "Position and size"), labels);

        buttons.get(labels.indexOf("Delete")).performClick();
        // At most 100 rounds of a 20 ms sleep, about 2 s, each idling the main looper so queued
        // work runs; stops early once page 0 has no blocks.
        for (int i = 0; i < 100 && !session.engineRef.engine().getPageBlocks(0).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, session.engineRef.engine().getPageBlocks(0).size());
    }

    /**
     * Gathers every Button under v depth-first in child order, so the labels come out in the order
     * of the toolbar's children.
     */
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
}
