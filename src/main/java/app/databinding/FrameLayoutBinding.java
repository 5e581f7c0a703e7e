/*
 * Base binding that stores one FrameLayout and three plain views in final fields, in the order the
 * constructor receives them, and gives the root view to the library with no binding component.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class FrameLayoutBinding extends ViewDataBinding {

    public final FrameLayout frameLayout;

    public final View firstView;

    public final View secondView;

    public final View thirdView;

    public FrameLayoutBinding(View parent, FrameLayout frameLayout, View firstView, View secondView, View thirdView) {
        super(null, parent, 0);
        this.frameLayout = frameLayout;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
    }
}
