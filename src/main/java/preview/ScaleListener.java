package preview;

import android.view.ScaleGestureDetector;

import com.ixronia.doc.scanner.view.DocumentCameraView;

/** Pinch-to-zoom on the camera preview: each pinch step multiplies the zoom by its scale factor. */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final DocumentCameraView view;

    public ScaleListener(DocumentCameraView view) {
        this.view = view;
    }

    /**
     * Spreading the fingers by 10% zooms in by 10%; setZoom keeps the result between 1 and the
     * camera's maximum.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        view.setZoom(view.getZoom() * detector.getScaleFactor());
        return true;
    }
}
