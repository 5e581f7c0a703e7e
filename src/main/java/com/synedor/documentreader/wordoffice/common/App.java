/*
 * Sets up the application process and offers static helpers for analytics and ad revenue.
 * attachBaseContext wraps the base context with AppLocaleManager. onCreate sets the locale and
 * night mode, then works out the process name and stops early in any process other than the main
 * one. Only the main process sets the static references and installs the font, reflow, OCR,
 * analytics, ads, billing, document index, lifecycle tracking and notification channel pieces. The
 * revenue helpers add amounts in micros to a SharedPreferences total and send it as
 * "Daily_Ads_Revenue" once it reaches 0.01. Low-memory and trim callbacks are passed on to Ebook.
 */
package com.synedor.documentreader.wordoffice.common;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.applovin.impl.sdk.AdFlagTask;
import com.pelnobex.Ebook;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sysafen.ezteditor.core.common.AppLocaleManager;

import ads2.ActivityTracker;
import ads2.ScreenAnalyticsObserver;

import app.callbacks.IndexedCallback;
import app.support2.MultiHolder;
import app.support2.TaskHandler;
import app.util3.BillingClientBuilder;
import app.util3.BillingConnector;
import app.util5.AppUtils;

import docs.scan.DocumentIndex;
import docs.scan.ScanActivityCallbacks;

import app.premium.PremiumAccess;

import reflow.ReflowUtils;

import vision.text.OptionalModuleHelper;

import fonts.FontPackStore;

import com.synedor.documentreader.wordoffice.convert.task.ConvertType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class App extends Application {
    /**
     * Assigned only in onCreate of the main process, so it stays null in other processes.
     */
    public static App instance;
    /** The same application as {@link #instance}, under the names the Kotlin and ads code read it by. */
    public static App app;
    public static Context context;
    public static boolean appReady;
    /** The conversion the convert menu picked last, for the conversion screen to read. */
    public static ConvertType convertType;
    /**
     * Built from the application in onCreate.
     */
    public MultiHolder billingHelper;



    public static void trackAdRevenue(long micros, String currency) {
        try {
            // When instance is still null this line throws a NullPointerException, which the outer
            // catch swallows, so nothing is recorded.
            SharedPreferences prefs = instance.getSharedPreferences("troas_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            float current = prefs.getFloat("troas_cache", 0f);
            // Micros are converted to currency units and added to the cached total. For example, a
            // cache of 0.004 plus 7000 micros (0.007) gives 0.011, which is logged before the
            // cache resets to 0. With 3000 micros instead, 0.007 is stored and nothing is sent.
            float add = (float) micros / 1_000_000f;
            float total = current + add;

            if (total >= 0.01) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, total);
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "");
                    FirebaseAnalytics.getInstance(instance).logEvent("Daily_Ads_Revenue", bundle);
                } catch (Exception e) {

                }

                // The cache is zeroed even when the logging above threw, because that failure is
                // caught inside.
                editor.putFloat("troas_cache", 0f);
            } else {
                editor.putFloat("troas_cache", total);
            }

            // Both branches write through the same editor, and this single apply saves the result
            // asynchronously.
            editor.apply();
        } catch (Exception e) {

        }
    }

    /** The application, or null before onCreate of the main process has run. */
    public static App getMyApp() {
        return instance;
    }

    /** Ad revenue as the ad callbacks report it: handed to {@link #trackAdRevenue}. */
    public static void initROAS(long micros, String currency) {
        trackAdRevenue(micros, currency);
    }

    /** Paid-event revenue of the ad listeners: added to the same daily total as {@link #initROAS}. */
    public static void logPaidRevenue(long micros, String currency) {
        trackAdRevenue(micros, currency);
    }

    /** A screen or menu event, sent as a plain analytics event like {@link #logEvent}. */
    public static void trackingEvent(String event) {
        logEvent(event);
    }

    /**
     * An event with its parameters (e.g. "action" = "open_file" for the office module's events),
     * sent with them to analytics; like {@link #logEvent} it fails silently before onCreate.
     */
    public static void trackingEvent(String event, Bundle params) {
        try {
            FirebaseAnalytics.getInstance(instance).logEvent(event, params);
        } catch (Exception e) {

        }
    }

    public static void logEvent(String event){
        try {
            FirebaseAnalytics.getInstance(instance).logEvent(event, null);
        } catch (Exception e) {

        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The locale wrap happens here, before onCreate, so resources resolved through this
        // context use AppLocaleManager's locale.
        super.attachBaseContext(AppLocaleManager.INSTANCE.wrap(base));
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Locale and night mode are applied before the process check, so they run in every
        // process, not just the main one.
        AppLocaleManager.INSTANCE.initialize(this);

        AppUtils.applyDefaultNightMode(AppUtils.getThemePreference(this));


        String currentProcessName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            currentProcessName = Application.getProcessName();
        } else {
            BufferedReader reader = null;
            try {

                int currentPid = Process.myPid();
                // /proc/<pid>/cmdline holds the arguments separated by NUL characters. Trimming
                // and removing every "\0" turns, say, "com.example\0" into "com.example".
                reader = new BufferedReader(new FileReader("/proc/" + currentPid + "/cmdline"));
                String processName = reader.readLine();
                if (processName != null) {
                    processName = processName.trim().replace("\0", "");
                }
                currentProcessName = processName;
            } catch (Exception e) {
                Log.d("ProcessName =>>>>>", "getCurrentProcessNameCompat: " + e.getMessage());
            } finally {
                // The reader is closed in finally, so it is released even when reading fails.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.d("ProcessName =>>>>>", "getCurrentProcessNameCompat: " + e.getMessage());
                    }
                }
            }
        }
        // A null name, which means the lookup failed, is treated as the main process and
        // initialization continues.
        if (currentProcessName != null && !currentProcessName.equals(getApplicationContext().getPackageName())) {
            // Skip further initialization if it's not the main process
            return;
        }

        com.sysafen.ezteditor.core.engine.SystemFontRepository.INSTANCE.initialize(this);
        com.sysafen.ezteditor.core.engine.GoogleFontRepository.INSTANCE.initialize(this);

        FontPackStore.registry = new com.sysafen.ezteditor.OfficePdfFontAssistProvider();
        ReflowUtils.surfaceFactory = new com.sysafen.ezteditor.VdReflowSurfaceFactory();
        com.sysafen.ezteditor.feature.editor.PdfReflowOcr.COMPANION.setProvider(new com.sysafen.ezteditor.VdReflowOcr());

        // A VmPolicy built with no detections enabled replaces any earlier VM policy, leaving no
        // VM checks active.
        StrictMode.setVmPolicy(new
                StrictMode.VmPolicy.Builder()
                .build());

        // The static references are set only after the process check, so helpers called from other
        // processes see null.
        instance = this;
        app = this;
        context = this;
        com.sysafen.ezteditor.feature.smartactions.AiPremiumAccessRegistry.install(PremiumAccess.INSTANCE);
        com.sysafen.ezteditor.core.common.AiFeatureAnalytics.install(new IndexedCallback(25));
        com.sysafen.ezteditor.core.common.DocumentAnalytics.install(new IndexedCallback(26));
        com.briteto.lib.officeviewer.base.OfficeApp.INSTANCE.init(new IndexedCallback(28));
        billingHelper = new MultiHolder(instance);
        Ebook.INSTANCE.init(this);
        AppUtils.applyThemeSetting(this, AppUtils.getThemePreference(this));

        com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge.install(new AdFlagTask(6));

        // The same tracker receives both per-activity callbacks and process lifecycle events, and
        // the ScreenAnalyticsObserver wraps it so the two share its state.
        ActivityTracker tracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(tracker);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(tracker);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ScreenAnalyticsObserver(tracker));

        DocumentIndex.INSTANCE.start();
        registerActivityLifecycleCallbacks(new ScanActivityCallbacks());

        Adjust.onCreate(new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production"));
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Creating builder object
        try {
            // Initializing objects
            BillingClientBuilder builder = new BillingClientBuilder(this);
            builder.pendingPurchases = true;
            builder.helper = new OptionalModuleHelper(18);
            builder.listener = new IndexedCallback(27);
            BillingConnector connector = builder.build();
            connector.startConnection(new TaskHandler(this, false, connector, 13));


        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // NotificationChannel requires API 26 and is created here with no version check. Creating
        // an existing channel id again on a later launch does not reset the user's settings for
        // it.
        NotificationChannel channel = new NotificationChannel("pdf_maker", "channel pdf", NotificationManager.IMPORTANCE_HIGH);
        NotificationChannel channel2 = new NotificationChannel("pdf_maker2", "channel2 pdf", NotificationManager.IMPORTANCE_LOW);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
            notificationManager.createNotificationChannel(channel2);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Ebook is told after the framework has handled the callback.
        Ebook.INSTANCE.onLowMemory();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is passed to Ebook unchanged, so it can react to how severe the memory
        // pressure is.
        Ebook.INSTANCE.onTrimMemory(level);
    }
}
