// Stand-in for an AppLovin SDK internal (com.applovin.impl.sdk.utils.ImageViewUtils, obfuscated), which is not rebuilt here: its image view helper.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl.sdk.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;
import com.applovin.impl.sdk.k;

public final class ImageViewUtils {
    /** Sets a downloaded ad image; none is downloaded. */
    public static void f(k sdk, Bitmap bitmap, ImageView view) {
    }
}
