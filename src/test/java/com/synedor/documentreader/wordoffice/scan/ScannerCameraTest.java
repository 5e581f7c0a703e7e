package com.synedor.documentreader.wordoffice.scan;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixronia.doc.scanner.view.DocumentCameraView;
import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner's camera on the host's camera stand-in (stubs/nativestub/camera, registered in
 * robolectric.properties): it opens when the screen shows, closes when the screen leaves the
 * front, and each shutter tap takes the next frame as a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ScannerCameraTest {

    @Test
    public void cameraOpensOnShowAndClosesOnPause() throws Exception {
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)).setup();
        DocumentCameraView camera = controller.get().findViewById(R.id.cameraView);
        awaitDevice(camera);
        awaitReady(camera);

        controller.pause();
        assertNull(camera.cameraDevice);
        assertNull(camera.cameraThread);

        controller.resume();
        awaitDevice(camera);
    }

    /**
     * As a user runs it on a phone: home drawer → Scan (camera granted), two shutter taps (the first tapped
     * twice while its frame is on its way: one page), Done: the page editor gets both pages, each
     * a 1080 px wide cut of the camera's plain grey frame.
     */
    @Test
    public void twoShutterTapsGiveTwoPagesForTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.addExternalDir("emulated"); // the device's shared storage, as on a phone
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawerScan, 0);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        awaitReady(scanner.findViewById(R.id.cameraView));
        TextView count = scanner.findViewById(R.id.tvCameraRecentText);

        for (int page = 1; page <= 2; page++) {
            Taps.tap(scanner.getWindow().getDecorView(), R.id.ivTakePicture);
            if (page == 1) Taps.tap(scanner.getWindow().getDecorView(), R.id.ivTakePicture);
            // The camera sends a frame every 100 ms of the clock, which moves as the test waits.
            for (int i = 0; i < 200 && !String.valueOf(page).contentEquals(count.getText()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(String.valueOf(page), count.getText().toString());
        }

        ShadowActivity shadow = shadowOf(scanner);
        while (shadow.getNextStartedActivity() != null) {
            // Only what Done starts is of interest.
        }
        Taps.tap(scanner.getWindow().getDecorView(), scanner.getString(R.string.scan_done));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertNotNull(editor);
        assertEquals(PhotoEditorWBActivity.class.getName(), editor.intent.getComponent().getClassName());
        ArrayList<Uri> pages = editor.intent.getParcelableArrayListExtra("extra_pages");
        assertEquals(2, pages.size());
        Bitmap second = BitmapFactory.decodeFile(pages.get(1).getPath());
        assertEquals(1080, second.getWidth());
        assertEquals(810, second.getHeight());
        assertTrue(Color.red(second.getPixel(540, 405)) > 150);
    }

    /** Waits (up to 5 s) until the camera thread has the device open. */
    static void awaitDevice(DocumentCameraView camera) throws InterruptedException {
        for (int i = 0; i < 100 && camera.cameraDevice == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(camera.cameraDevice);
    }

    /** Waits (up to 10 s) until the camera's preview session runs. */
    static void awaitReady(DocumentCameraView camera) throws InterruptedException {
        for (int i = 0; i < 200 && !camera.ready; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the camera's preview never started", camera.ready);
    }
}
