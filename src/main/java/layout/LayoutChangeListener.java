package layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixronia.doc.scanner.view.DocumentCameraView;

/**
 * Layout-change callbacks of several owners, told apart by {@link #kind}:
 * <ul>
 * <li>1: the document camera's preview ({@link DocumentCameraView#previewView}) moved or was
 * resized (a new aspect ratio): the grid, focus and border overlays are laid over exactly the
 * preview's area, so corners in preview pixels land on the page shown.</li>
 * </ul>
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final Object owner;
    public final int kind;

    public LayoutChangeListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 1: {
                // Nothing to do when the preview kept its place and size.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }
                DocumentCameraView camera = (DocumentCameraView) owner;
                fitOver(camera.gridOverlay, left, top, right, bottom);
                fitOver(camera.focusOverlay, left, top, right, bottom);
                fitOver(camera.borderOverlay, left, top, right, bottom);
                return;
            }
            default:
                throw new IllegalStateException("LayoutChangeListener: no kind " + kind);
        }
    }

    /** Places {@code overlay} (a child of the same FrameLayout) on the rectangle given. */
    private static void fitOver(View overlay, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right - left, bottom - top);
        params.leftMargin = left;
        params.topMargin = top;
        ViewGroup.LayoutParams current = overlay.getLayoutParams();
        // A layout pass is requested only when the place actually changes, so this can't loop.
        if (current instanceof FrameLayout.LayoutParams
                && current.width == params.width && current.height == params.height
                && ((FrameLayout.LayoutParams) current).leftMargin == left
                && ((FrameLayout.LayoutParams) current).topMargin == top) {
            return;
        }
        // Posted: changing layout params during a layout pass is ignored until the next one.
        overlay.post(() -> overlay.setLayoutParams(params));
    }
}
