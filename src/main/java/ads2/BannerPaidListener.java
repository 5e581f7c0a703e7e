/*
 * Handles paid-impression events from a banner AdView. It reports the revenue to the app's tracker
 * and to the Adjust SDK, then adds it to running totals kept in AppSession preferences. It also
 * logs an impression with the mediation adapter class, unit id and current screen name. All three
 * mode branches do identical revenue work, and mode 1 also logs a load_banner_success event
 * afterwards. Each branch catches and prints exceptions from its revenue steps instead of throwing
 * them.
 */
package ads2;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.OnPaidEventListener;

import app.analytics2.AnalyticsLogger;
import session.AppSession;

public final class BannerPaidListener implements OnPaidEventListener {

    public final int mode;
    public final AdView adView;

    /**
     * The mode picks the branch in onPaidEvent: 1 selects the one that also logs the success
     * event, while 0 and every other value only record revenue.
     */
    public BannerPaidListener(AdView adView, int i) {
        this.mode = i;
        this.adView = adView;
    }

    @Override
    public final void onPaidEvent(AdValue adValue) {
        BaseAdView adView;
        switch (this.mode) {
            case 0:
                adView = this.adView;
                try {
                    App.trackAdRevenue(adValue.getValueMicros(), adValue.getCurrencyCode());
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB);
                    // Ad values arrive in micros, so dividing by 1,000,000 gives currency units;
                    // for example, 12,500 micros become 0.0125.
                    adRevenue.setRevenue((double) (((float) adValue.getValueMicros()) / 1000000.0f), adValue.getCurrencyCode());
                    Adjust.trackAdRevenue(adRevenue);

                    // Each event adds its value both to the stored ad LTV and to the PdfHandle
                    // float, so two events of 0.0125 raise each by 0.025. The stored currency code
                    // is overwritten by the latest event.
                    float newAdLtv = (((float) adValue.getValueMicros()) / 1000000.0f) + AppSession.getPrefs().getAdLtv();
                    AppSession.getPrefs().setAdLtv(newAdLtv);
                    AppSession.getPrefs().setCurrency(adValue.getCurrencyCode());
                    float newPdf = (((float) adValue.getValueMicros()) / 1000000.0f) + AppSession.getPrefs().getPdfHandle();
                    AppSession.getPrefs().setPdfHandle(newPdf);

                    // This runs last in the try, so if getResponseInfo or the logger throws, the
                    // revenue reports and stored totals above are already done.
                    AnalyticsLogger.logAdImpression("banner", adView.getResponseInfo().getMediationAdapterClassName(), adView.getAdUnitId(), AppSession.getPrefs().getNameScreen(), ((float) adValue.getValueMicros()) / 1000000.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 1:
                adView = this.adView;
                try {
                    App.trackAdRevenue(adValue.getValueMicros(), adValue.getCurrencyCode());
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB);
                    adRevenue.setRevenue((double) (((float) adValue.getValueMicros()) / 1000000.0f), adValue.getCurrencyCode());
                    Adjust.trackAdRevenue(adRevenue);

                    float newAdLtv = (((float) adValue.getValueMicros()) / 1000000.0f) + AppSession.getPrefs().getAdLtv();
                    AppSession.getPrefs().setAdLtv(newAdLtv);
                    AppSession.getPrefs().setCurrency(adValue.getCurrencyCode());
                    float newPdf = (((float) adValue.getValueMicros()) / 1000000.0f) + AppSession.getPrefs().getPdfHandle();
                    AppSession.getPrefs().setPdfHandle(newPdf);

                    AnalyticsLogger.logAdImpression("banner", adView.getResponseInfo().getMediationAdapterClassName(), adView.getAdUnitId(), AppSession.getPrefs().getNameScreen(), ((float) adValue.getValueMicros()) / 1000000.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the success event is logged even when the revenue
                // steps threw.
                App.logEvent("load_banner_success");
                return;
            default:
                adView = this.adView;
                try {
                    App.trackAdRevenue(adValue.getValueMicros(), adValue.getCurrencyCode());
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB);
                    adRevenue.setRevenue((double) (((float) adValue.getValueMicros()) / 1000000.0f), adValue.getCurrencyCode());
                    Adjust.trackAdRevenue(adRevenue);

                    float newAdLtv = (((float) adValue.getValueMicros()) / 1000000.0f) + AppSession.getPrefs().getAdLtv();
                    AppSession.getPrefs().setAdLtv(newAdLtv);
                    AppSession.getPrefs().setCurrency(adValue.getCurrencyCode());
                    float newPdf = (((float) adValue.getValueMicros()) / 1000000.0f) + AppSession.getPrefs().getPdfHandle();
                    AppSession.getPrefs().setPdfHandle(newPdf);

                    AnalyticsLogger.logAdImpression("banner", adView.getResponseInfo().getMediationAdapterClassName(), adView.getAdUnitId(), AppSession.getPrefs().getNameScreen(), ((float) adValue.getValueMicros()) / 1000000.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
