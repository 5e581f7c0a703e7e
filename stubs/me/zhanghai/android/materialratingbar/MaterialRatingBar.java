// Stand-in for MaterialRatingBar (me.zhanghai.android.materialratingbar), which no registry serves:
// the library only restyles the platform RatingBar, and the app calls nothing beyond RatingBar's
// own members (rating, change listener).
package me.zhanghai.android.materialratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** A platform RatingBar under the library's name, so the rate dialog's layout inflates. */
public class MaterialRatingBar extends RatingBar {

    public MaterialRatingBar(Context context) {
        super(context);
    }

    public MaterialRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
