/*
 * Routes full-screen ad events for three ad paths, chosen by kind: 0 for HandleInterstitialAds, 1
 * for AppOpenAds, and any other value (the mediation constructor sets 2) for a
 * MediationInterstitialListener. For kinds 0 and 1 it updates the matching class's static showing
 * and ad fields, posts that class's reload task on its main-thread handler, starts the next load,
 * and then calls the owner's onComplete so the waiting caller can continue. For the mediation
 * kind, owner is the adapter and target is the listener, and open and close events are passed
 * through.
 */
package ads2;

import android.app.Activity;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

import app.analytics2.AnalyticsLogger;
import session.AppSession;

public final class AdCallback extends FullScreenContentCallback {
    /**
     * Every callback branches on this value, and owner and target are cast to suit it, so kind
     * must match the constructor that was used.
     */
    public final int kind;
    public final Object owner;
    public final Object target;

    public AdCallback(AdLoadedCallback owner, Activity target, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    /**
     * Always sets kind 2, so every switch takes its default branch.
     */
    public AdCallback(AbstractAdViewAdapter owner, MediationInterstitialListener target) {
        super();
        this.kind = 2;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        switch (kind) {
            case 0: {
                super.onAdDismissedFullScreenContent();
                // Showing and ad must be cleared before load, because load returns early while an
                // ad is showing or a fresh ad is held, and then no new ad would be fetched.
                HandleInterstitialAds.showing = false;
                HandleInterstitialAds.ad = null;
                // Enabled drops to 0 and the reload task is posted after 30000 ms. Any earlier
                // post is removed first so only one stays pending, and a second dismissal restarts
                // the delay.
                HandleInterstitialAds.enabled = 0;
                HandleInterstitialAds.handler.removeCallbacks(HandleInterstitialAds.reloadTask);
                HandleInterstitialAds.handler.postDelayed(HandleInterstitialAds.reloadTask, 30000);
                HandleInterstitialAds.load((Activity) this.target, null);
                ((AdLoadedCallback) this.owner).onComplete();
                break;
            }
            case 1: {
                super.onAdDismissedFullScreenContent();
                AppOpenAds.showing = false;
                AppOpenAds.appOpenAd = null;
                AppOpenAds.load((Activity) this.target, null);
                // Closing an app-open ad also pauses the interstitial path:
                // InterstitialAds.enabled drops to 0 with its task posted after 30000 ms, while
                // the app-open task waits 120000 ms. AppOpenAds.show refuses to show while enabled
                // is not 1.
                InterstitialAds.enabled = 0;
                InterstitialAds.handler.removeCallbacks(InterstitialAds.reloadTask);
                InterstitialAds.handler.postDelayed(InterstitialAds.reloadTask, 30000);
                AppOpenAds.enabled = 0;
                AppOpenAds.handler.removeCallbacks(AppOpenAds.reloadTask);
                AppOpenAds.handler.postDelayed(AppOpenAds.reloadTask, 120000);
                ((AdLoadedCallback) this.owner).onComplete();
                break;
            }
            // In the mediation kind, owner is the AbstractAdViewAdapter and target is the
            // listener.
            default: {
                ((MediationInterstitialListener)this.target).onAdClosed((AbstractAdViewAdapter)this.owner);
            }
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(final AdError error) {
        switch (kind) {
            case 0: {
                super.onAdFailedToShowFullScreenContent(error);
                // A failed show clears the ad so that the next load fetches a fresh one, but
                // unlike dismissal it neither reloads nor posts a reload task.
                HandleInterstitialAds.ad = null;
                HandleInterstitialAds.showing = false;
                ((AdLoadedCallback) this.owner).onComplete();
                break;
            }
            case 1:
                super.onAdFailedToShowFullScreenContent(error);
                AppOpenAds.showing = false;
                AppOpenAds.appOpenAd = null;
                ((AdLoadedCallback)this.owner).onComplete();
                break;
            default:
                super.onAdFailedToShowFullScreenContent(error);
        }
    }

    @Override
    public void onAdClicked() {
        switch (this.kind) {
            case 1: {
                super.onAdClicked();
                // Any exception while gathering the adapter name, unit id or screen name is
                // printed and swallowed inside this SDK callback.
                try {
                    AnalyticsLogger.logAdClick("open_ads", AppOpenAds.appOpenAd.getResponseInfo().getMediationAdapterClassName(), AppOpenAds.appOpenAd.getAdUnitId(), AppSession.getInstance().getScreenName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                super.onAdClicked();
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        switch (kind) {
            case 0:
                super.onAdShowedFullScreenContent();
                HandleInterstitialAds.showing = true;
                break;
            case 1:
                super.onAdShowedFullScreenContent();
                AppOpenAds.showing = true;
                break;
            // The mediation kind forwards the open event. Kinds 0 and 1 only set showing, which
            // their classes check before allowing a new load or show.
            default:
                ((MediationInterstitialListener) this.target).onAdOpened((AbstractAdViewAdapter) this.owner);
        }
    }
}
