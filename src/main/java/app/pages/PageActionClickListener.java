/*
 * Click listener that forwards each click to PagesController.insertPage, using the holder's
 * delegate as the controller and its code as the position argument. Mode 0 passes false as the
 * last argument and every other mode passes true. A null target makes the click do nothing.
 */
package app.pages;

import android.view.View;

import app.util.TypedHolder;

public final class PageActionClickListener implements View.OnClickListener {
    public final int mode;
    public final TypedHolder target;

    public PageActionClickListener(TypedHolder target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                TypedHolder typedHolder = this.target;
                if (typedHolder != null) {
                    // The holder's delegate must be a PagesController, or this cast throws
                    // ClassCastException.
                    PagesController.insertPage((PagesController) typedHolder.delegate, typedHolder.code, false);
                    return;
                }
                return;
            default:
                TypedHolder typedHolder2 = this.target;
                if (typedHolder2 != null) {
                    PagesController.insertPage((PagesController) typedHolder2.delegate, typedHolder2.code, true);
                    return;
                }
                return;
        }
    }
}
