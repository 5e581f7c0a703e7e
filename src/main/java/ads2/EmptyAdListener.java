/*
 * A listener with no overrides, so every ad callback falls to AdListener's empty defaults.
 */
package ads2;

import com.google.android.gms.ads.AdListener;

public final class EmptyAdListener extends AdListener {
}
