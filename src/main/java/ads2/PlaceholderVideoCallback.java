/*
 * Video lifecycle callback with no overrides, installed by populateNativeView on native ads that
 * contain video.
 */
package ads2;

import com.google.android.gms.ads.VideoController;

public final class PlaceholderVideoCallback extends VideoController.VideoLifecycleCallbacks {
}
