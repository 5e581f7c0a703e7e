package photoeditor.data;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The filter strip's Sharpen preview raises a bright dot above its flat surroundings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterPreviewTest {

    @Test
    public void sharpenPreviewBoostsLocalContrast() {
        Bitmap page = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.rgb(100, 100, 100));
        page.setPixel(1, 1, Color.rgb(120, 120, 120));

        Bitmap preview = FilterType.render(page, FilterType.SHARPEN, 1f);

        // Full strength: 5 * 120 - 4 * 100 = 200 at the dot; the border rows are kept.
        assertEquals(200, Color.red(preview.getPixel(1, 1)));
        assertEquals(100, Color.red(preview.getPixel(0, 0)));
        assertEquals(120, Color.red(page.getPixel(1, 1)));
    }
}
