/*
 * Touch listener that starts a drag when a finger goes down. Mode 0 asks a DragLinearLayout to
 * drag the given view, only while the layout's i field is true. Any other mode asks the activity's
 * itemTouchHelper to drag the grid item's view holder. That happens only when the adapter has a
 * callback and the activity has no action mode.
 */
package ui.drag;

import android.view.MotionEvent;
import android.view.View;

import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import nortezo.ImageGridAdapter;

import imagetopdf.ImageViewHolder;
import imagetopdf.PhotoEditorResultCallback;

public final class TouchDownListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;
    public final Object data;

    public TouchDownListener(int mode, Object target, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.mode) {
            case 0:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    DragLinearLayout layout = (DragLinearLayout) target;
                    if (layout.i) {
                        layout.e((View) data);
                    }
                }
                // Returns false so the touch is not consumed and the view's own handling still
                // sees it.
                return false;
            default:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ImageGridAdapter adapter = (ImageGridAdapter) target;
                    PhotoEditorResultCallback callback = (PhotoEditorResultCallback) adapter.callback;
                    if (callback != null) {
                        ImageViewHolder holder = (ImageViewHolder) data;
                        ImageToPDFActivity activity = callback.activity;
                        // While an action mode is shown, touching a handle does not start a drag.
                        if (activity.actionMode == null) {
                            activity.itemTouchHelper.startDrag(holder);
                        }
                    }
                }
                return false;
        }
    }
}
