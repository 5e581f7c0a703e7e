/*
 * A runnable that requests a new ad for its task's AdView, with mode choosing which guards apply.
 * Mode 0 needs the view attached to a window, and any other mode needs the host activity alive.
 * Both paths skip the request once the task is cancelled or the host reports loading paused.
 */
package ads2;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class BannerLoadTask implements Runnable {

    public final int mode;
    public final BannerAdTask controller;
    public final ads.BannerAdProviderImpl host;

    public BannerLoadTask(BannerAdTask bannerAdTask, ads.BannerAdProviderImpl resultCallback, int i) {
        this.mode = i;
        this.controller = bannerAdTask;
        this.host = resultCallback;
    }

    @Override
    public final void run() {
        AdView adView;
        int i = this.mode;
        boolean z = true;
        // This path, used by BannerAdTask.loadTask, checks the host's activity rather than the
        // task's own activity, and does not require the view to be attached.
        if (i != 0) {
            adView = this.controller.adView;
            BannerAdTask bannerAdTask = this.controller;
            if (!bannerAdTask.cancelled) {
                ads.BannerAdProviderImpl resultCallback = this.host;
                if (!resultCallback.isLoadingPaused()) {
                    Activity adHost = resultCallback.activity;
                    // The activity counts as unusable if it is finishing, being recreated for a
                    // configuration change, or destroyed.
                    if (adHost.isFinishing() || adHost.isChangingConfigurations() || adHost.isDestroyed()) {
                        z = false;
                    }
                    if (!z) {
                        return;
                    }
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    return;
                }
                return;
            }
            return;
        }

        // Mode 0 loads only while the view is attached to a window; this path has no check on the
        // activity's state.
        adView = this.controller.adView;
        if (this.controller.cancelled || !adView.isAttachedToWindow() || this.host.isLoadingPaused()) {
            z = false;
        }
        if (z) {
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        }
    }
}
