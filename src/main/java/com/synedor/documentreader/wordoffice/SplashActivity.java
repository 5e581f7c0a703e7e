/*
 * Drives app start-up as a chain of asynchronous steps. It fetches remote config, copies the
 * values into local preferences, runs the consent request when online, initialises the mobile ads
 * SDK, then loads and may show an interstitial or app-open ad. Finally it opens the language
 * picker or the main screen and finishes. Each step starts the next from its completion callback,
 * and most steps check isFinishing/isDestroyed so that late callbacks stop. The isRunning, stucked
 * and isCancelled flags are shared across callbacks: navigation asked for while paused waits for
 * onResume, and a 30-second timer forces navigation if the ad never reports back.
 */
package com.synedor.documentreader.wordoffice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.synedor.documentreader.wordoffice.ads.InterAds;
import com.synedor.documentreader.wordoffice.ads.OpenAds;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.common.AppUtils;
import com.synedor.documentreader.wordoffice.common.SharedPrefUtils;
import com.synedor.documentreader.wordoffice.convert.retrofit.RetrofitClient;
import com.synedor.documentreader.wordoffice.languageActivity.LanguageActivity;
import com.synedor.documentreader.wordoffice.pref.PreferencesManager;
import com.briteto.tracking.AppPreferences;
import com.briteto.tracking.IAPChecker;
import com.briteto.tracking.TrackingManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.FormError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashActivity extends Activity {
    /**
     * Set once the 30-second timeout fires, so a later ad callback neither shows an ad nor
     * navigates a second time.
     */
    private boolean isCancelled = false;
    /**
     * Remote-config keys; fetchConfig saves each value into SharedPrefUtils under the same key, so
     * later reads need no network.
     */
    public static final String fileConvert = "fileConvert";
    public static final String inter_splash = "inter_splash_v2";
    public static final String IAP_UI = "iap_ui";
    public static final String test_firebase = "test_firebase";
    public static final String free_trial = "free_trial";
    public static final String language = "language_screen";
    public static final String show_default_dialog = "show_default_dialog";
    /**
     * True from onCreate or onResume until onPause; intent navigates only while it is true.
     */
    private boolean isRunning = false;
    private boolean stucked = false;

    private void checkLastTimePurchase() {
        IAPChecker.updateIAPValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed device authorization is only logged, so start-up goes on.
        try {
            RetrofitClient.authorizeDeviceClient(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        isRunning = true;
        stucked = false;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setStatusBar(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_splash);
        AppPreferences.getInstance().setLastTimeGoToScreen(-1);
        AppPreferences.getInstance().setScreenIndex(0);

        long lastTime = AppPreferences.getInstance().getLastTimeGoToScreen();
        long timeFromPrevScreen = System.currentTimeMillis() - lastTime;
        // timeInScreen is 0 whenever the stored last time is -1; otherwise it is the milliseconds
        // elapsed since that stored time.
        long timeInScreen = lastTime == -1 ? 0 : timeFromPrevScreen;

        AppPreferences.getInstance().setNameScreen(
                "splash"
        );
        TrackingManager.logEventScreenGo(
                "none",
                "splash",
                0,
                timeInScreen
        );
        App.trackingEvent("SplashScreen");
        // Everything after this happens from the fetch-completion callback, so onCreate returns
        // before config, consent or ads are ready.
        initRemoteConfig();
        checkLastTimePurchase();
        App.isRequestNotification = false;

    }

    /**
     * Each group of keys is read and saved in its own try block, so an exception in the first
     * group does not stop the second from being saved. The values are whatever is active after
     * fetchAndActivate, and they fall back to the XML defaults when the fetch failed.
     */
    private void fetchConfig() {
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String stringFileConvert = mFirebaseRemoteConfig.getString(fileConvert);

            String stringIAP = mFirebaseRemoteConfig.getString(IAP_UI);
            String stringTestFirebase = mFirebaseRemoteConfig.getString(test_firebase);
            String stringFreeTrial = mFirebaseRemoteConfig.getString(free_trial);
            String stringLanguage = mFirebaseRemoteConfig.getString(language);
            String stringInter = mFirebaseRemoteConfig.getString(inter_splash);
            String showDefaultDialog = mFirebaseRemoteConfig.getString(show_default_dialog);

            SharedPrefUtils.saveData(this, fileConvert, stringFileConvert);
            SharedPrefUtils.saveData(this, inter_splash, stringInter);
            SharedPrefUtils.saveData(this, IAP_UI, stringIAP);
            SharedPrefUtils.saveData(this, test_firebase, stringTestFirebase);
            SharedPrefUtils.saveData(this, free_trial, stringFreeTrial);
            SharedPrefUtils.saveData(this, language, stringLanguage);
            SharedPrefUtils.saveData(this, show_default_dialog, showDefaultDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String stringInterHalf = mFirebaseRemoteConfig.getString("inter_h");
            String inter_handle_h = mFirebaseRemoteConfig.getString("inter_handle_h");
            String open_hafl = mFirebaseRemoteConfig.getString("open_h");
            String reward_half = mFirebaseRemoteConfig.getString("reward_h");
            String native_half = mFirebaseRemoteConfig.getString("native_h");
            String banner_half = mFirebaseRemoteConfig.getString("banner_h");


            SharedPrefUtils.saveData(this, "banner_h", banner_half);
            SharedPrefUtils.saveData(this, "inter_h", stringInterHalf);
            SharedPrefUtils.saveData(this, "inter_handle_h", inter_handle_h);
            SharedPrefUtils.saveData(this, "open_h", open_hafl);
            SharedPrefUtils.saveData(this, "reward_h", reward_half);
            SharedPrefUtils.saveData(this, "native_h", native_half);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setStatusBar(int color) {
        Window window = getWindow();
        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(color);
    }

    private void initRemoteConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum interval of 0 makes every launch ask for fresh values instead of reusing a
        // cached fetch. The 8-second timeout bounds how long the splash waits at this step.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(8) //timeout after 8 seconds
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The listener is not tied to this activity, so it still runs if the activity stops before
        // the fetch completes.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(
                task -> handleRemoteConfigFetched(task));
    }

    private void handlePostRemoteConfig() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        initGDPR();
    }

    private void initAdmobMediation() {
        if (isFinishing() && isDestroyed()) {
            return;
        }
        Log.e("SplashScreen ", "initAdmobMediation: ");

        // Ad loading starts only once the SDK reports that it is initialised.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("SplashScreen ", "initAdmobMediation: done");
                initAds();
            }
        });
    }

    /**
     * Whichever comes first wins. If the ad callback comes first, it removes the pending timer. If
     * the timer comes first, it sets isCancelled and navigates, and the ad callback then does
     * nothing. App.isShowInterSplash chooses between loading an interstitial and an app-open ad.
     */
    private void initAds() {
        Handler handler = new Handler();
        // Move on after 30 seconds if the ads never report back
        Runnable runnable = this::runIntentByTimeout;
        handler.postDelayed(runnable, 30000);

        if (App.isShowInterSplash()) {
            InterAds.initInterAds(this,
                    () -> handleInterAdsLoadedOrTimeout(handler, runnable));
        } else {
            OpenAds.initOpenAds(this,
                    () -> handleAdsLoadedOrTimeout(handler, runnable));
        }
    }

    private void initGDPR() {
        Log.e("SplashScreen ", "init GPDR");
        if (isFinishing() && isDestroyed()) {
            return;
        }

                // With no network, the consent and ad steps are skipped and the user goes straight
                // to the next screen.
                if (isNetworkAvailable(SplashActivity.this)) {
                    App.trackingEvent("check_GDPR");
                    // The listener is registered before requestGDPR so its completion is not
                    // missed; ad initialisation goes ahead whatever formError holds.
                    GDPRRequestable.getGdprRequestable(SplashActivity.this).setOnRequestGDPRCompleted(
                            formError -> handleGdprFormResult(formError));

                    GDPRRequestable.getGdprRequestable(SplashActivity.this).requestGDPR();

                } else {
                    intent();
                }

    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } else {
            networkInfo = null;
        }
        // True only when there is an active network and it reports itself connected; a missing
        // ConnectivityManager counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Runs once an ad has loaded or reported back. If the activity is paused, it skips the ad and
     * calls intent, which then waits for onResume.
     */
    private void checkShowAdsIfRunning() {

        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (isCancelled) {
            return;
        } else {
            if (isRunning) {
                Log.e("SplashScreen", " next when running ");
                showAdsOrRunIntent();
            } else {
                Log.e("SplashScreen", " next when not running ");
                intent();
            }
        }

    }

    /**
     * Opens LanguageActivity when no language preference is saved, otherwise MainActivity. It then
     * finishes, so Back does not return to the splash.
     */
    private void intent() {
        // Not in the foreground: remember to continue once resumed
        if (!isRunning || isDestroyed() || isFinishing()) {
            stucked = true;
            return;
        }
        if (AppUtils.Companion.isEmptyString(PreferencesManager.Companion.getString(this, "pref_language"))) {
            Intent intent = new Intent(this, LanguageActivity.class);
            intent.putExtra("LANG_DIRECTION", false);
            intent.putExtra("from_splash", true);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * Repeats intent's language check and also returns false when the saved "language_screen"
     * value is "no". Its result only picks the placement label passed with the interstitial.
     */
    private boolean isShowLanguage() {
        if (!AppUtils.Companion.isEmptyString(PreferencesManager.Companion.getString(this, "pref_language"))) {
            return false;
        }
        return !SharedPrefUtils.getStringData(this, language).equals("no");
    }

    private void handleAdsLoadedOrTimeout(Handler handler, Runnable runnable) {

        if (isFinishing() && isDestroyed()) {
            return;
        }
        handler.removeCallbacks(runnable);
        checkShowAdsIfRunning();
    }


    private void handleInterAdsLoadedOrTimeout(Handler handler, Runnable runnable) {
        if (isFinishing() && isDestroyed()) {
            return;
        }
        handler.removeCallbacks(runnable);
        checkShowAdsIfRunning();
    }

    private void handleGdprFormResult(FormError formError) {
        initAdmobMediation();
    }

    private void handleRemoteConfigFetched(Task task) {
        fetchConfig();

        handlePostRemoteConfig();
    }

    /**
     * Runs on the UI thread through runIntentByTimeout. isCancelled is set before the finishing
     * check, so later ad callbacks stay inert even when no navigation happens here.
     */
    private void handleIntentTimeout() {
        Log.e("SplashScreen", " TimeOut Called ");
        isCancelled = true;

        if (isFinishing() || isDestroyed()) {
            return;
        }

        Log.e("SplashScreen", " Next Activity");
        intent();
    }

    /**
     * Runs after the interstitial closes. It starts loading an app-open ad with no callback and
     * navigates without waiting for it.
     */
    private void openAdsThenIntent() {
        OpenAds.initOpenAds(this, null);
        intent();
    }

    /**
     * Runs after the app-open ad closes. It starts loading an interstitial with no callback and
     * navigates without waiting for it.
     */
    private void interAdsThenIntent() {
        InterAds.initInterAds(this, null);
        intent();
    }

    private void runIntentByTimeout() {
        runOnUiThread(() -> handleIntentTimeout());
    }

    /**
     * If the chosen ad type is not ready to show, navigation happens at once instead of waiting.
     */
    private void showAdsOrRunIntent() {
        if (App.isShowInterSplash()) {
            if (InterAds.isCanShowAds()) {
                InterAds.showAdsBreak(this, () -> openAdsThenIntent(),
                        isShowLanguage() ? "language" : "home");
            } else {
                intent();
            }
        } else {
            if (OpenAds.isCanShowOpenAds()) {
                OpenAds.showOpenAds(this, () -> interAdsThenIntent());
            } else {
                intent();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * Uses up stucked, so a navigation asked for while paused runs once when the screen is visible
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        if (stucked) {
            stucked = false;
            intent();
        }
    }

}
