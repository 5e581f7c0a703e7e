package com.synedor.documentreader.wordoffice.scan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.synedor.documentreader.wordoffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import photoeditor.data.FilterType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page editor on two coloured pages: a tapped filter row applies to the page shown and the
 * saved page carries it; a filter's thumbnail keeps a small page's shape; a page the editor can't
 * write (colour-adjusted) ends the save with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorFilterTest {

    /** The two pages' colours (40x30 each). */
    static final int ORANGE = 0xC86440, BLUE = 0x3070B0;

    @Test
    public void filterRowAppliesToTheCurrentPageAndSaves() throws Exception {
        PhotoEditorWBActivity editor = openEditor();
        editor.findViewById(R.id.btnNext).performClick();
        idle();
        RecyclerView filters = editor.findViewById(R.id.rvFilters);
        filters.getChildAt(FilterType.CONTRAST.ordinal()).performClick();
        idle();
        ArrayList<Uri> saved = save(editor);
        // Contrast 2.062 around mid-grey: (200, 100, 64) becomes (255, 71, 0); page 2 is unfiltered.
        assertColour(0xFF4700, saved.get(0), 40, 30);
        assertColour(BLUE, saved.get(1), 40, 30);
    }

    @Test
    public void filterThumbnailKeepsASmallPagesShape() throws Exception {
        PhotoEditorWBActivity editor = openEditor();
        editor.findViewById(R.id.btnNext).performClick();
        idle();
        RecyclerView filters = editor.findViewById(R.id.rvFilters);
        ImageView thumb = filters.getChildAt(FilterType.CONTRAST.ordinal()).findViewById(R.id.ivFilterPreview);
        // The preview renders on a worker; a busy machine can take longer than one idle().
        for (int i = 0; i < 50 && thumb.getDrawable() == null; i++) idle();
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // The 40x30 page is under the 400 px cap, so its preview keeps 40x30.
        assertEquals("40x30", shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void adjustedPageFailsToSaveWithAMessage() throws Exception {
        PhotoEditorWBActivity editor = openEditor();
        editor.findViewById(R.id.btnAdjust).performClick();
        idle();
        // The slider dragged to its right end (brightness +100), then the panel's done.
        Slider slider = editor.findViewById(R.id.sliderAdjust);
        long t = SystemClock.uptimeMillis();
        float x = slider.getWidth() - 1, y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        editor.findViewById(R.id.btnAdjustApply).performClick();
        idle();
        assertTrue(editor.findViewById(R.id.btnSubmit).isShown());
        submit(editor);
        // PageExporter's adjust processor is loaded by a hidden name that isn't there.
        assertEquals(editor.getString(R.string.pe_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    /** The editor on an orange and a blue page, as ScannerClickListener opens it. */
    static PhotoEditorWBActivity openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Uri> pages = new ArrayList<>();
        pages.add(page("p1", ORANGE));
        pages.add(page("p2", BLUE));
        Intent intent = new Intent(app, PhotoEditorWBActivity.class).putParcelableArrayListExtra("extra_pages", pages);
        PhotoEditorWBActivity editor = Robolectric.buildActivity(PhotoEditorWBActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** A 40x30 PNG of one colour in the cache. */
    static Uri page(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 40 * 30; i++) image.setRGB(i % 40, i / 40, rgb);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(image, "png", png);
        return Uri.fromFile(png);
    }

    /** Taps submit and waits for the save to end (the editor finishes or the progress closes). */
    static void submit(PhotoEditorWBActivity editor) throws Exception {
        // The exporter works with the view model's application (the factory keeps the first one).
        gles2(editor.getViewModel().getValue().getApplication());
        editor.findViewById(R.id.btnSubmit).performClick();
        for (int i = 0; i < 100 && !editor.isFinishing() && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Submits and returns the pages the editor hands back as "result_pages", one a page. */
    static ArrayList<Uri> save(PhotoEditorWBActivity editor) throws Exception {
        submit(editor);
        assertTrue(editor.isFinishing());
        ArrayList<Uri> saved = shadowOf(editor).getResultIntent().getParcelableArrayListExtra("result_pages");
        assertEquals(2, saved.size());
        return saved;
    }

    /** The saved image is {@code width}x{@code height} and its middle is {@code rgb} (JPEG's error allowed). */
    static void assertColour(int rgb, Uri saved, int width, int height) throws Exception {
        BufferedImage image = ImageIO.read(new File(saved.getPath()));
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
        int got = image.getRGB(width / 2, height / 2);
        for (int shift = 16; shift >= 0; shift -= 8) {
            assertTrue(Integer.toHexString(got), Math.abs(((got >> shift) & 0xff) - ((rgb >> shift) & 0xff)) <= 4);
        }
    }

    /** The device offers OpenGL ES 2, which the filter processor asks for. */
    static void gles2(Context context) {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x00020000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
