package chrome;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * A {@link ScrollView} whose height never exceeds a fixed number of density-independent pixels.
 * Shorter content keeps its natural height.
 */
public final class LimitedHeightScrollView extends ScrollView {

    public final int maxHeightPx;

    public LimitedHeightScrollView(Context context, float maxDp) {
        super(context);
        // Example: 200 dp at density 2.0 gives a 400 px cap.
        maxHeightPx = Math.round(maxDp * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        setFillViewport(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At most the cap, and no more than a bounded parent allows.
        final int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Even an EXACTLY parent becomes AT_MOST, so shorter content keeps its natural height; a
        // 300 px parent with a 400 px cap gives AT_MOST 300.
        final int hoisted = mode == View.MeasureSpec.UNSPECIFIED
                ? maxHeightPx
                : Math.min(maxHeightPx, View.MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(hoisted, View.MeasureSpec.AT_MOST));
    }
}
