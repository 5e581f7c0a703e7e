package app.common;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A scanned page is cut out along the corners found in the capture, whatever their order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageCropTest {

    @Test
    public void capturedPageIsCroppedToItsCorners() {
        Bitmap capture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // A 100 x 200 page at (20, 30), corners given bottom-right, top-left, bottom-left, top-right.
        int[] corners = {120, 230, 20, 30, 20, 230, 120, 30};

        Bitmap page = GeometryUtils.warpPerspective(capture, corners);

        assertEquals(100, page.getWidth());
        assertEquals(200, page.getHeight());
    }
}
