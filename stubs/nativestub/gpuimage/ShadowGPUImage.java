// Stand-in for the OpenGL ES rendering of GPUImage (jp.co.cyberagent.android.gpuimage.GPUImage): its
// off-screen render needs EGL, whose natives the JVM host lacks, so under Robolectric this shadow runs
// the filters the app hands it (FilterProcessor: the plain pass-through filter and the contrast filter)
// on the CPU with the library's own shader formulas. Any other filter's shader can't run here and fails.
// Register it with the package instrumented: shadows=nativestub.gpuimage.ShadowGPUImage and
// instrumentedPackages=jp.co.cyberagent.android.gpuimage (robolectric.properties).
package nativestub.gpuimage;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

/** CPU bodies for GPUImage's filtered-bitmap render. */
@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class ShadowGPUImage {
    @RealObject
    private GPUImage real;

    /**
     * A new bitmap with the current filter applied to {@code bitmap}, each pixel as the filter's
     * fragment shader computes it: the pass-through filter copies, the contrast filter gives
     * {@code (c - 0.5) * contrast + 0.5} per channel (e.g. 200/255 at contrast 2 gives 1.07, kept
     * at 255). {@code recycle} recycles the source afterwards, as the library does.
     */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        GPUImageFilter filter = (GPUImageFilter) field(GPUImage.class, real, "filter");
        float contrast;
        if (filter instanceof GPUImageContrastFilter) {
            contrast = (Float) field(GPUImageContrastFilter.class, filter, "contrast");
        } else if (filter.getClass() == GPUImageFilter.class
                && GPUImageFilter.NO_FILTER_FRAGMENT_SHADER.equals(field(GPUImageFilter.class, filter, "fragmentShader"))) {
            contrast = 1f;
        } else {
            throw new UnsupportedOperationException(filter.getClass().getName() + " runs only on OpenGL ES");
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int out = pixels[i] & 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                float c = ((pixels[i] >> shift) & 0xff) / 255f;
                int v = Math.round(((c - 0.5f) * contrast + 0.5f) * 255f);
                out |= Math.max(0, Math.min(255, v)) << shift;
            }
            pixels[i] = out;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }

    /** The private field {@code name} of {@code owner}, declared by {@code type}. */
    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
