// Stand-in for the pixels of a camera frame read through android.media.ImageReader: the JVM host has
// no camera buffers, so Robolectric's images have no planes. A frame of the stand-in camera is plain:
// an even light grey (luma FRAME_LUMA, neutral chroma) over the whole reader size, as YUV 4:2:0 with
// interleaved chroma (the layout camera HALs give).
// Register it: shadows=nativestub.camera.ShadowFrameImage (robolectric.properties).
package nativestub.camera;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** An image whose planes hold the stand-in camera's plain frame, at the reader's size. */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowFrameImage extends ShadowImageReader.ShadowSurfaceImage {
    /** The luma of every pixel of a frame: a light grey, like a blank page filling the view. */
    public static final int FRAME_LUMA = 200;

    /**
     * The Y plane (one byte a pixel) and the U and V planes, which share one interleaved buffer
     * (pixel stride 2, one byte pair per 2x2 block), each row as wide as the frame.
     */
    @Implementation
    protected Image.Plane[] getPlanes() {
        int width = getWidth();
        int height = getHeight();
        byte[] luma = new byte[width * height];
        Arrays.fill(luma, (byte) FRAME_LUMA);
        // Interleaved chroma ends on its last sample, so the buffer is one byte short of the rows.
        byte[] chroma = new byte[width * (height / 2) - 1];
        Arrays.fill(chroma, (byte) 128);
        return new Image.Plane[] {
                plane(ByteBuffer.wrap(luma), width, 1),
                plane(ByteBuffer.wrap(chroma), width, 2),
                plane(ByteBuffer.wrap(chroma), width, 2)};
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer.duplicate();
            }
        };
    }
}
