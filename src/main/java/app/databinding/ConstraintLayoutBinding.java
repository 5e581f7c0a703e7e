/*
 * Base binding that keeps one ConstraintLayout reference and hands the root view to the
 * data-binding library with no binding component and no observed fields.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ConstraintLayoutBinding extends ViewDataBinding {

    public final ConstraintLayout constraintLayout;

    public ConstraintLayoutBinding(View parent, ConstraintLayout constraintLayout) {
        super(null, parent, 0);
        this.constraintLayout = constraintLayout;
    }
}
