package com.briteto.pdf.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.pdf.render2.InkCanvas;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The viewer's Sign, Signature, Create: the builder's pad is big enough to sign on a phone; a
 * finger drawn across it and Save store the signature as a picture of the stroke.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SignaturePadTest {

    @Test
    public void strokeDrawnOnThePadIsSavedAsTheSignature() throws Exception {
        PdfController chrome = EditModesTest.open(ContentEditTapTest.textPdf("sign.pdf", "Sign here"));
        View window = chrome.actionHandler.activity.getWindow().getDecorView();
        EditModesTest.tap(chrome.dockBar, ReaderAction.SIGN);
        EditModesTest.tap(chrome.toolContainer, 0);
        Taps.tap(window, window.getContext().getString(R.string.chrome_sign_builder_title_signature));
        InkCanvas pad = find(window, InkCanvas.class);
        // The builder takes the sheet's place as the window draws its next frames.
        for (int i = 0; i < 20 && pad.getHeight() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        float dp = pad.getResources().getDisplayMetrics().density;
        assertTrue("pad " + pad.getWidth() / dp + "x" + pad.getHeight() / dp + " dp", pad.getHeight() >= 160 * dp);

        // A stroke from 100 dp down the pad to 180 dp, across 200 dp, sent through the window.
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float x0 = at[0] + 40 * dp, y0 = at[1] + 100 * dp;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + 25 * dp * i, y0 + 10 * dp * i, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x0 + 200 * dp, y0 + 80 * dp, 0));
        Taps.tap(window, window.getContext().getString(R.string.chrome_sign_builder_save_signature));

        File saved = find(RuntimeEnvironment.getApplication().getFilesDir(), "signature-");
        assertNotNull("no signature saved", saved);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The stroke's box with 8 dp round it, drawn at twice its size.
        assertTrue(picture.getWidth() + "x" + picture.getHeight(), picture.getWidth() >= 400 * dp && picture.getHeight() >= 160 * dp);
    }

    /** The first view of {@code type} under {@code root}. */
    private static <T extends View> T find(View root, Class<T> type) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View v = views.poll();
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The first file under {@code dir} whose name starts with {@code prefix}, or null. */
    private static File find(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File f : files) {
            File found = f.isDirectory() ? find(f, prefix) : f.getName().startsWith(prefix) ? f : null;
            if (found != null) return found;
        }
        return null;
    }
}
