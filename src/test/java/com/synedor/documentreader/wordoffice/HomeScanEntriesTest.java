package com.synedor.documentreader.wordoffice;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.scan.ScannerActivity;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's ways into scanning: the drawer's Scan document and the Tools tab's Scan card open the
 * scanner (the drawer first asks for the camera), the Tools tab's Images to PDF opens the image
 * workspace on the photo picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeScanEntriesTest {

    @Test
    public void drawerScanAndToolsCardsOpenTheirScreens() throws Exception {
        HomeListScanTest.downloadDir();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        home.findViewById(R.id.ivDrawerMenu).performClick();
        // The drawer slides in as the window draws its frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(411, 891, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.getWindow().getDecorView().draw(canvas);
        }
        Taps.tap(home.findViewById(R.id.nav_view), home.getString(R.string.drawer_scan));
        shadowOf(Looper.getMainLooper()).idle();

        // No camera permission yet: only the system's question shows; once granted the scanner opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        show(shadowOf(home).getNextStartedActivity(), ScannerActivity.class, R.id.cameraView);

        home.findViewById(R.id.toolsFragment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = home.findViewById(R.id.tools_list);
        HomeTabsTest.layOut(tools);
        Taps.tap(tools, home.getString(R.string.tools_quick_scan));
        show(shadowOf(home).getNextStartedActivity(), ScannerActivity.class, R.id.cameraView);
        Taps.tap(tools, home.getString(R.string.tools_quick_images));
        Activity workspace = show(shadowOf(home).getNextStartedActivity(), ImageToPDFActivity.class, R.id.toDoEmptyView);
        assertEquals("android.provider.action.PICK_IMAGES", shadowOf(workspace).getNextStartedActivityForResult().intent.getAction());
    }

    /** Builds the screen {@code intent} names, checks it is {@code screen} and that it shows {@code view}. */
    static Activity show(Intent intent, Class<? extends Activity> screen, int view) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.findViewById(view).isShown());
        assertFalse(shown.isFinishing());
        return shown;
    }
}
