/*
 * Drives splash startup once Firebase Remote Config completes. onComplete copies remote flags and
 * ad unit ids into preferences, checks the network, and then either moves on at once or starts the
 * consent request. A new instance is registered as ConsentManager's settled listener, so when
 * consent settles, execute() initializes Mobile Ads. The activity's startupDone and navigationDone
 * flags let the consent step run at most once per activity.
 */
package app.browse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.synedor.documentreader.wordoffice.SplashActivity;
import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sysafen.ezteditor.core.common.ReaderAdsConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.widget.ViewDragUtils;

public final class SplashInitListener implements OnCompleteListener, ConsentSettledListener {
   public final SplashActivity activity;


   public SplashInitListener(SplashActivity splashActivity) {
      this.activity = splashActivity;
   }

   @Override
   public void execute() {
      int noFlag = SplashActivity.NO_FLAG;
      final SplashActivity splashActivity = this.activity;

      // Ads are initialized only while the splash screen is alive; otherwise the settled consent
      // result is dropped.
      if (!splashActivity.isFinishing() && !splashActivity.isDestroyed()) {
         Log.e("SplashScreen ", "initAdmobMediation: ");
         // AdsInitListener with index 0 receives the completion of MobileAds.initialize.
         MobileAds.initialize(splashActivity, new AdsInitListener(splashActivity, 0));
      }
   }

   @Override
   public void onComplete(Task task) {
      SplashActivity splashActivity = this.activity;
      int noFlag = SplashActivity.NO_FLAG;

      // Copy the remote config flags into local preferences
      try {
         FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
         String fileConvert = remoteConfig.getString("fileConvert");
         String iapUi = remoteConfig.getString("iap_ui");
         String testFirebase = remoteConfig.getString("test_firebase");
         String freeTrial = remoteConfig.getString("free_trial");
         String languageScreen = remoteConfig.getString("language_screen");
         String interSplash = remoteConfig.getString("inter_splash_v2");
         String showDefaultDialog = remoteConfig.getString("show_default_dialog");
         boolean showBannerWithNative = remoteConfig.getBoolean("show_banner_with_native");
         boolean showNativeLang = remoteConfig.getBoolean("show_native_lang");
         boolean showNativeExitDialog = remoteConfig.getBoolean("show_native_exit_dialog");
         String bannerReaderVariant = remoteConfig.getString("banner_reader_variant");
         boolean enableBannerHandle = remoteConfig.getBoolean("enable_banner_handle");
         ViewDragUtils.savePreferenceString(splashActivity, "fileConvert", fileConvert);
         ViewDragUtils.savePreferenceString(splashActivity, "inter_splash_v2", interSplash);
         ViewDragUtils.savePreferenceString(splashActivity, "iap_ui", iapUi);
         ViewDragUtils.savePreferenceString(splashActivity, "test_firebase", testFirebase);
         ViewDragUtils.savePreferenceString(splashActivity, "free_trial", freeTrial);
         ViewDragUtils.savePreferenceString(splashActivity, "language_screen", languageScreen);
         ViewDragUtils.savePreferenceString(splashActivity, "show_default_dialog", showDefaultDialog);
         ViewDragUtils.savePreferenceBoolean(splashActivity, "show_banner_with_native", showBannerWithNative);
         ViewDragUtils.savePreferenceBoolean(splashActivity, "show_native_lang", showNativeLang);
         ViewDragUtils.savePreferenceBoolean(splashActivity, "show_native_exit_dialog", showNativeExitDialog);
         ViewDragUtils.savePreferenceString(splashActivity, "banner_reader_variant", bannerReaderVariant);
         ViewDragUtils.savePreferenceBoolean(splashActivity, "enable_banner_handle", enableBannerHandle);
         Log.e("RmConfig4", bannerReaderVariant);
         // The same flag is also written straight into the static
         // HIDE_BANNER_WHEN_NATIVE_AD_VISIBLE field, not only into preferences.
         ReaderAdsConfig.HIDE_BANNER_WHEN_NATIVE_AD_VISIBLE = showBannerWithNative;
      } catch (Exception e) {
         e.printStackTrace();
      }

      // A separate try block means an exception while copying the flags above does not stop the ad
      // unit ids from being saved. Neither block can stop the startup step below.
      try {
         FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
         // Keys ending in _h are saved to preferences under the same names they have in Remote
         // Config.
         String bannerId = remoteConfig.getString("banner_h");
         String interId = remoteConfig.getString("inter_h");
         String interHandleId = remoteConfig.getString("inter_handle_h");
         String openId = remoteConfig.getString("open_h");
         String rewardId = remoteConfig.getString("reward_h");
         String nativeId = remoteConfig.getString("native_h");
         ViewDragUtils.savePreferenceString(splashActivity, "banner_h", bannerId);
         ViewDragUtils.savePreferenceString(splashActivity, "inter_h", interId);
         ViewDragUtils.savePreferenceString(splashActivity, "inter_handle_h", interHandleId);
         ViewDragUtils.savePreferenceString(splashActivity, "open_h", openId);
         ViewDragUtils.savePreferenceString(splashActivity, "reward_h", rewardId);
         ViewDragUtils.savePreferenceString(splashActivity, "native_h", nativeId);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // startupDone is set before any further work. A second completion, or one arriving after
      // navigation, therefore does nothing beyond copying the preferences.
      if (!splashActivity.isFinishing() && !splashActivity.isDestroyed() && !splashActivity.navigationDone && !splashActivity.startupDone) {
         splashActivity.startupDone = true;
         Log.e("SplashScreen ", "init GPDR");
         if (!splashActivity.isFinishing() && !splashActivity.isDestroyed()) {
            Object service = splashActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager connectivityManager;
            // The instanceof test treats a missing or unexpected service as no network instead of
            // throwing.
            if (service instanceof ConnectivityManager) {
               connectivityManager = (ConnectivityManager)service;
            } else {
               connectivityManager = null;
            }

            NetworkInfo activeNetworkInfo;
            if (connectivityManager != null) {
               activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            } else {
               activeNetworkInfo = null;
            }

            // With no active network, or one that is not connected, consent is skipped entirely
            // and the splash navigates on at once.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
               App.logEvent("network_unavailable");
               splashActivity.navigateToNext();
               return;
            }

            App.logEvent("check_GDPR");
            App.logEvent("network_available");
            // getInstance returns the same manager on both calls. The listener must be set before
            // requestConsent, because the consent callbacks call it.
            ConsentManager.getInstance(splashActivity).listener = new SplashInitListener(splashActivity);
            ConsentManager.getInstance(splashActivity).requestConsent();
         }

      }
   }
}
