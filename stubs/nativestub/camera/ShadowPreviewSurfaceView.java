// Stand-in for the display side of android.view.SurfaceView: on the JVM host no window compositor
// makes the view's surface, so Robolectric's holder hands out none and a camera preview cannot
// start. Here the holder hands out a live surface (over a SurfaceTexture), as once it is created.
// Register it: shadows=nativestub.camera.ShadowPreviewSurfaceView (robolectric.properties).
package nativestub.camera;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** A surface view whose holder has a live surface. */
@Implements(SurfaceView.class)
public class ShadowPreviewSurfaceView extends ShadowSurfaceView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface(new SurfaceTexture(false));

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
