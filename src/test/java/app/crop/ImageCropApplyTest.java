/*
 * Builds a one-page PDF holding a single drawn image, opens it for editing through a helper shared
 * with another test, and selects the image with a tap. It then clicks the crop action, drags the
 * overlay's frame and applies it. The overlay's touch view receives synthetic touch events, and
 * the main looper is idled between steps because the UI work is posted to it. The checks read the
 * image block, the engine's page blocks and the overlay view's parent.
 */
package app.crop;

import android.app.Application;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dispatch.PdfController;
import app.editor.EditState;
import app.editor.model.EditAction;
import app.pdf.render.PdfViewBase;
import app.ui.listeners.MultiClickListener;
import blocks.TextBlock;
import com.briteto.pdf.viewer.DocumentActivity;
import content.ContentNode;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.briteto.pdf.viewer.ContentEditTapTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.briteto.pdf.viewer.ContentEditTapTest.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cropping an image in the PDF editor: with the image selected, the context toolbar's crop opens
 * the crop overlay over it; the frame's left edge dragged inwards and apply make the frame the
 * image's clip on its page, and the overlay goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropApplyTest {

    @Test
    public void draggedFrameBecomesTheImageClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getFilesDir(), "image.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                // The 30 x 20 pixel image is drawn at 300 x 200 points with its lower left corner
                // at (100, 300), so its size on screen follows the placement, not the pixels.
                out.drawImage(LosslessFactory.createFromImage(doc, new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB)),
                        100, 300, 300, 200);
            }
            doc.save(pdf);
        }
        DocumentActivity activity = ContentEditTapTest.openEditing(pdf);
        PdfViewBase pages = activity.docView;
        ContentNode session = pages.directEditor.session;
        EditState state = session.editState;
        // The page holds nothing but the image, so the undo stack's first entry is taken as its
        // block; any other type fails the cast.
        TextBlock image = (TextBlock) state.undoStack.get(0);
        assertTrue(image.isImage());
        RectF onScreen = pages.directEditor.layout.getRectInView(image);
        tap(pages, onScreen.centerX(), onScreen.centerY());
        assertSame(image, state.activeBlock);

        // The context toolbar's crop action opens the overlay.
        PdfController chrome = activity.chromeHost.host;
        // The listener is built and clicked directly instead of looking up the toolbar's button;
        // the idle that follows lets the crop sheet be attached.
        new MultiClickListener(0, chrome.toolbar, EditAction.CROP_IMAGE).onClick(chrome.toolbar);
        shadowOf(Looper.getMainLooper()).idle();
        CropShapePanel sheet = find(activity.getWindow().getDecorView(), CropShapePanel.class);
        assertNotNull("crop sheet shown", sheet);
        CropOverlay crop = (CropOverlay) sheet.cropOverlay;
        RectF frame = new RectF(crop.frame);
        // The frame starts over the whole image, so its width matches the image's on-screen width
        // within a pixel.
        assertEquals(onScreen.width(), frame.width(), 1f);

        // The left edge dragged 40 px inwards, then apply.
        long now = SystemClock.uptimeMillis();
        // One gesture shares a single down time: down on the frame's left edge at its vertical
        // middle, a move 40 px right 20 ms later, and up there.
        crop.touchView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, frame.left, frame.centerY(), 0));
        crop.touchView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, frame.left + 40, frame.centerY(), 0));
        crop.touchView.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, frame.left + 40, frame.centerY(), 0));
        assertEquals(frame.left + 40, crop.frame.left, 1f);
        // Copied before apply, so the later comparisons use the frame as it stood when dragged.
        RectF clip = new RectF(crop.cropModel.anchor.frame);
        // The apply button is taken as the crop toolbar's child at index 2.
        crop.toolbar.getChildAt(2).performClick();
        // Apply's result arrives after the click returns, so this sleeps 20 ms and drains the
        // looper up to 100 times (about 2 s) until the anchor is enabled.
        for (int i = 0; i < 100 && !image.anchor.enabled; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue("image clipped", image.anchor.enabled);
        assertEquals(clip, image.anchor.frame);
        assertEquals(clip, image.bounds);
        // The clip must also reach the engine's copy of page 0, not just the block held by the
        // view.
        TextBlock onPage = session.engineRef.engine().getPageBlocks(0).get(0);
        assertEquals(clip, onPage.anchor.frame);
        // A touch view with no parent shows that the overlay was removed after apply.
        assertNull(crop.touchView.getParent());
    }

    /**
     * Depth-first search that includes v itself and returns the first match in child order, or
     * null when none is found.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger down and up at (x, y) on the document view, 400 ms after the last one. */
}
