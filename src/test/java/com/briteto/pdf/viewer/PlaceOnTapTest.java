package com.briteto.pdf.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.pdf.render.AnnotationTool;
import app.pdf.render2.DateSignView;
import app.pdf.render2.FileHandler;
import app.pdf.render2.SignBuilderView;
import app.pdf.render2.SignToolController;
import chrome.MessageDialog;
import com.synedor.documentreader.wordoffice.Taps;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static com.briteto.pdf.viewer.EditModesTest.back;
import static com.briteto.pdf.viewer.EditModesTest.drag;
import static com.briteto.pdf.viewer.EditModesTest.idle;
import static com.briteto.pdf.viewer.EditModesTest.open;
import static com.briteto.pdf.viewer.EditModesTest.savedAtPrompt;
import static com.briteto.pdf.viewer.EditModesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The tools that put something down with the next tap on the page: Comment's sticky note (its text
 * asked for at once) and stamp, Sign's drawn signature and date. Each lands where the page was
 * tapped, back offers to save, and the saved file holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceOnTapTest {

    /** A finger tap on the document view at page point (x, y) of the shown page (y from the top). */
    private static void tapPage(DocumentActivity activity, float x, float y) throws Exception {
        View page = activity.docView.getDisplayedView();
        float scale = page.getWidth() / 612f;
        float sx = page.getLeft() + x * scale;
        float sy = page.getTop() + y * scale;
        drag(activity.docView, sx, sy, sx, sy);
    }

    /** The centre of {@code annot}'s rectangle in page points from the top left of a letter page. */
    private static float[] centre(PDAnnotation annot) {
        PDRectangle r = annot.getRectangle();
        return new float[] {(r.getLowerLeftX() + r.getUpperRightX()) / 2, 792 - (r.getLowerLeftY() + r.getUpperRightY()) / 2};
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void stickyNoteAndStampLandWhereTapped() throws Exception {
        File pdf = ContentEditTapTest.textPdf("comment.pdf", "First page", "Second page");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        tap(chrome.dockBar, ReaderAction.COMMENT);

        // Note: the tap puts it down and asks for its text at once.
        tap(chrome.toolContainer, app.comment.AnnotationTool.NOTE);
        assertSame(AnnotationTool.VirtualSignature, activity.docView.toolMode);
        // The hint bar's Cancel shows whole (48 dp high inside the chrome); it puts no note, and
        // the tool is picked again.
        View cancel = Taps.target(activity.getWindow().getDecorView(), "Cancel");
        Rect seen = new Rect();
        assertTrue(cancel.getGlobalVisibleRect(seen) && seen.height() >= 48 * cancel.getResources().getDisplayMetrics().density - 1);
        cancel.performClick();
        assertSame(AnnotationTool.View, activity.docView.toolMode);
        tap(chrome.toolContainer, app.comment.AnnotationTool.NOTE);
        tapPage(activity, 100, 200);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        EditText text = (EditText) org.robolectric.Shadows.shadowOf(ask).getView();
        text.setText("Call me");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(AnnotationTool.View, activity.docView.toolMode);

        // Stamp: the first of the stamp sheet's pictures, put down lower on the page.
        tap(chrome.toolContainer, app.comment.AnnotationTool.STAMP);
        app.comment.CommentTool comments = (app.comment.CommentTool) chrome.panelRegistry.panels.get(ReaderAction.COMMENT);
        comments.currentFrame.body.getChildAt(0).performClick();
        idle();
        tapPage(activity, 300, 500);
        assertNull(comments.notePopup);

        back(chrome);
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof MessageDialog); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Text", savedAtPrompt(chrome, pdf));
        try (PDDocument saved = PDDocument.load(pdf)) {
            List<PDAnnotation> annots = saved.getPage(0).getAnnotations();
            assertEquals(2, annots.size());
            assertEquals("Call me", annots.get(0).getContents());
            float[] note = centre(annots.get(0));
            assertEquals(100, note[0], 15);
            assertEquals(200, note[1], 15);
            assertEquals("Stamp", annots.get(1).getSubtype());
            float[] stamp = centre(annots.get(1));
            assertEquals(300, stamp[0], 2);
            assertEquals(500, stamp[1], 2);
        }
    }

    @Test
    public void drawnSignatureAndDateLandWhereTapped() throws Exception {
        File pdf = ContentEditTapTest.textPdf("sign.pdf", "First page", "Second page");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        SignToolController sign = (SignToolController) chrome.panelRegistry.panels.get(ReaderAction.SIGN);
        tap(chrome.dockBar, ReaderAction.SIGN);

        // Signature: no saved one yet, so the sheet's last row opens the drawing pad.
        tap(chrome.toolContainer, 0);
        FileHandler picker = (FileHandler) sign.frameView.frame;
        picker.content.getChildAt(picker.content.getChildCount() - 1).performClick();
        idle();
        SignBuilderView builder = (SignBuilderView) sign.frameView.frame;
        // Saving an empty pad places nothing.
        builder.saveButton.performClick();
        idle();
        assertSame(AnnotationTool.View, activity.docView.toolMode);
        View pad = builder.inkView;
        drag(pad, 20, 10, pad.getWidth() - 20f, pad.getHeight() - 10f);
        builder.saveButton.performClick();
        idle();
        assertSame(AnnotationTool.VirtualSignature, activity.docView.toolMode);
        tapPage(activity, 200, 300);
        assertSame(AnnotationTool.View, activity.docView.toolMode);

        // Date: the date sheet's first row, put down lower on the page.
        tap(chrome.toolContainer, 2);
        DateSignView dates = (DateSignView) sign.frameView.frame;
        TextView today = (TextView) ((ViewGroup) dates.content).getChildAt(0);
        today.performClick();
        idle();
        tapPage(activity, 400, 600);

        back(chrome);
        assertEquals("Stamp", savedAtPrompt(chrome, pdf));
        try (PDDocument saved = PDDocument.load(pdf)) {
            List<PDAnnotation> annots = saved.getPage(0).getAnnotations();
            assertEquals(2, annots.size());
            float[] signature = centre(annots.get(0));
            assertEquals(200, signature[0], 2);
            assertEquals(300, signature[1], 2);
            float[] date = centre(annots.get(1));
            assertEquals(400, date[0], 2);
            assertEquals(600, date[1], 2);
            assertTrue(annots.get(1).getRectangle().getWidth() <= 120.5f);
        }
    }
}
