/*
 * Builds a 1000×2000 px SlideDeckView holding three 1280×720 slides, taps the middle of the second
 * slide, and checks that the tap callback reports slide index 1 and that slide's centre in EMU.
 * The view coordinates of the tap are recomputed here from the deck layout: a 12 dp gap on each
 * side, a zoom that fits the slide width, and the first slide plus one gap above the second slide.
 */
package com.sysafen.ezteditor.feature.slides;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tap on the deck names the slide under it and the point on that slide in EMU (what the hit test takes). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideDeckTapTest {

    @Test
    public void tapOnSecondSlideReportsItsCentreInEmu() {
        Application app = RuntimeEnvironment.getApplication();
        SlideDeckView deck = new SlideDeckView(app, null);
        deck.layout(0, 0, 1000, 2000);
        deck.setup(3, 1280f, 720f, 0);
        float[] hit = new float[3];
        // The callback writes into an array because the lambda cannot assign to local variables.
        deck.setOnTapSlide((slide, x, y) -> {
            hit[0] = slide;
            hit[1] = x;
            hit[2] = y;
            return Unit.INSTANCE;
        });
        float gap = 12f * app.getResources().getDisplayMetrics().density;
        // Worked example at density 1: gap = 12, zoom = (1000 − 24) / 1280 = 0.7625.
        float zoom = (1000f - 2 * gap) / 1280f;
        // With the example numbers: 12 + 640 × 0.7625 = 500 px.
        float x = gap + 640f * zoom;
        // The first slide's height (549) plus one gap (12) plus half of slide two (274.5) gives
        // 835.5 px.
        float y = 720f * zoom + gap + 360f * zoom;
        long t = SystemClock.uptimeMillis();
        deck.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        deck.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(1f, hit[0], 0f);
        // One slide pixel is 9525 EMU, so the delta allows one pixel of rounding.
        assertEquals(640f * 9525f, hit[1], 9525f);
        assertEquals(360f * 9525f, hit[2], 9525f);
    }
}
