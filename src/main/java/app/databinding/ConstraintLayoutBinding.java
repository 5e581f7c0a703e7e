package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import z0.c_2;

/**
 * Base binding that keeps the layout's root ConstraintLayout.
 */
public abstract class ConstraintLayoutBinding extends c_2 {

    public final ConstraintLayout constraintLayout;

    public ConstraintLayoutBinding(View parent, ConstraintLayout constraintLayout) {
        // The second argument to the base is always null here.
        super(parent, null);
        this.constraintLayout = constraintLayout;
    }
}
