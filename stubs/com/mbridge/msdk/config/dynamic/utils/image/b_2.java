// Stand-in for a Mintegral SDK internal (com.mbridge.msdk.config.dynamic.utils.image, obfuscated b):
// the image helper of its dynamic ad templates. Mintegral never serves an ad in this build, so no
// ad image is ever loaded into a view.
package com.mbridge.msdk.config.dynamic.utils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Image steps of Mintegral ad templates that the app posts to the main thread. */
public final class b_2 {
    /** Sets a loaded ad image on its view; no ad image is ever loaded. */
    public static void b(Bitmap[] images, ImageView view) {
    }

    /** Applies a shape to an ad image view; no ad image view is ever shown. */
    public static void i(ImageView view, com.mbridge.msdk.video.dynview.shape.a_2 shape) {
    }
}
