package app.dispatch;

import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps a sheet of the viewer chrome's {@link PdfController} placed when the chrome's root is laid
 * out again (rotation, keyboard, window resize). {@link #kind} picks the sheet: 0 the inspect
 * sheet of direct editing, 1 its layers sheet. The controller removes the listener when the sheet
 * is dismissed.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final PdfController controller;
    public final int kind;

    public LayoutChangeListener(PdfController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A pass that kept the root's size leaves the sheet where it is.
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return;
        }
        switch (kind) {
            case 0:
                controller.positionInspectSheet((ViewGroup) v);
                return;
            case 1:
                controller.positionLayersSheet((ViewGroup) v);
                return;
            default:
                throw new IllegalStateException("LayoutChangeListener: no kind " + kind);
        }
    }
}
