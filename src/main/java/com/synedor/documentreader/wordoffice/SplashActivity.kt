/*
 * Launch screen that logs the splash visit, starts a remote config fetch and a check of a stored
 * purchase token, counts launches, then opens the language or main screen. SplashInitListener,
 * SplashAdCallback and SplashTimeoutRunnable are given this activity to call back into it.
 * proceedToNext may show an interstitial or app-open ad first, while navigateToNext does the
 * actual move. The resumed and pendingNavigation flags hold a move back while the activity is
 * paused, and onResume performs it.
 */
package com.synedor.documentreader.wordoffice

import ads2.AppOpenAds
import ads2.InterstitialAds
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import app.analytics2.AnalyticsLogger
import app.analytics2.ApiClient
import app.analytics2.PurchaseService
import app.browse.SplashAdCallback
import app.browse.SplashInitContinuation
import app.browse.SplashInitListener
import app.browse.SplashTimeoutRunnable
import app.common.RemoteConfigSettingsCall
import app.coroutine2.ProgressCounter
import app.pdf.render2.CallbackHolder
import app.widget.ViewDragUtils
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.convert.retrofit.RetrofitClient
import com.synedor.documentreader.wordoffice.languageActivity.LanguageActivity
import com.google.android.gms.tasks.Tasks
import com.sysafen.ezteditor.ActionDispatcher
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Retrofit
import session.AppSession
import util.Connectivity

class SplashActivity : Activity() {

    companion object {
        const val NO_FLAG = 0
    }

    /**
     * Its queued timeoutRunnable is cancelled once navigation runs, and all of its posts are
     * cleared in onDestroy.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val timeoutRunnable = SplashTimeoutRunnable(this, 0)
    var resumed = false
    var pendingNavigation = false
    @JvmField var navigationDone = false
    @JvmField var startupDone: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Counted as running from creation, before onResume. onPause clears it.
        resumed = true
        pendingNavigation = false


        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val statusBarColor = resources.getColor(R.color.white)
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            this.statusBarColor = statusBarColor
        }

        setContentView(R.layout.activity_splash)

        try {
            RetrofitClient.authorizeDeviceClient(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The start time is reset to -1 and read back below, so the duration logged for this
        // screen is 0.
        AppSession.getInstance().screenStartTime = -1L
        val sharedPreferences = AppSession.getInstance()
        sharedPreferences.prefs.edit().putInt("screenIndex", 0).apply()

        val startTime = AppSession.getInstance().screenStartTime
        val duration = if (startTime == -1L) 0L else System.currentTimeMillis() - startTime
        AppSession.getInstance().setCurrentScreen("splash")

        AnalyticsLogger.logScreenGo("none", "splash", 0, duration)
        App.logEvent("SplashScreen")



        val cfg = FirebaseRemoteConfig.getInstance()
        val counter = ProgressCounter()
        // Progress starts at 0 of 8. A ProgressCounter built from it goes into the settings call,
        // which runs on the config executor.
        counter.total = 8L
        counter.done = 0L
        Tasks.call(cfg.executor, RemoteConfigSettingsCall(3, cfg, ProgressCounter(counter)))

        val cfgT = cfg.fetch()
        // The listener is not tied to this activity, so it still runs if the activity stops first.
        cfgT.continueWithTask(SplashInitContinuation(cfg, 0))
            .addOnCompleteListener(SplashInitListener(this))

        val backendApi: Retrofit = ApiClient.api
        val token = Ref.ObjectRef<Any?>()
        val lastToken = AppSession.getInstance().prefs.getString("last_token", "")
        // A missing token becomes "", so the blank check below skips the purchase recheck.
        token.element = lastToken ?: ""
        val lastTimeUpdateIAP = Ref.LongRef()
        lastTimeUpdateIAP.element = AppSession.getInstance().prefs.getLong("last_time_update_iap", -1L)
        if (!(token.element as String).isBlank()) {
            val purchaseToken = token.element as String
            // Handles the purchase result. It gets the token and the last IAP update time, and
            // receives null when the call cannot be built or enqueued.
            val lastAnyObject = ActionDispatcher(8, token, lastTimeUpdateIAP)
            try {
                val purchaseService = ApiClient.api.create(PurchaseService::class.java)
                val packageName = App.instance.packageName
                // The answer is read as IAPSubs; the shared callback hands its body on untyped.
                @Suppress("UNCHECKED_CAST")
                (purchaseService.checkPurchase(purchaseToken, packageName, "application/json") as Call<Any?>)
                    .enqueue(CallbackHolder(lastAnyObject))
            } catch (e: Exception) {
                // The handler still runs, with null, so a failed request gets the same path as an
                // empty answer.
                lastAnyObject.invoke(null)
            }
        }
        App.appReady = false
        // One more launch: home offers the premium screen and the notification prompt on counts
        // it picks from this number ("count" in pref_app).
        val launches = getSharedPreferences("pref_app", MODE_PRIVATE)
        launches.edit().putInt("count", launches.getInt("count", 0) + 1).apply()

    }

    fun proceedToNext() {
        // Runs at most once per screen. A finishing or destroyed activity, or one that has already
        // navigated, ignores further calls.
        if (isFinishing || isDestroyed || navigationDone) return
        if (resumed) {
            Log.e("SplashScreen", " next when running ")
            // Remote flag "yes" picks the interstitial. Any other value picks the app-open ad.
            // Either way the activity moves on directly when no ad is ready.
            if (ViewDragUtils.getPreferenceString(App.instance, "inter_splash_v2") == "yes") {
                if (InterstitialAds.isReady()) {
                    // With no language chosen and language_screen set to "yes", the ad is tagged
                    // "language". Once a language is saved it is tagged "home".
                    val uma = !Connectivity.isLanguageSelected(this) && ViewDragUtils.getPreferenceString(
                        this,
                        "language_screen"
                    ) != "no"
                    InterstitialAds.show(
                        this,
                        SplashAdCallback(this, 2),
                        if (uma) "language" else "home"
                    )
                } else {
                    navigateToNext()
                }
            } else {
                if (AppOpenAds.isAvailable()) {
                    AppOpenAds.show(this, SplashAdCallback(this, 3))
                } else navigateToNext()
            }
        } else {
            // navigateToNext will then only set pendingNavigation, and onResume completes the
            // move.
            Log.e("SplashScreen", " next when not running ")
            navigateToNext()
        }
    }
    fun navigateToNext() {
        // Deferred instead of dropped. pendingNavigation makes onResume call this again.
        if (!resumed || isDestroyed || isFinishing) {
            pendingNavigation = true
            return
        }

        mainHandler.removeCallbacks(timeoutRunnable) // dừng fallback
        // Loads the next interstitial and app-open ad with the application context, because this
        // activity finishes right after.
        InterstitialAds.load(applicationContext, null)
        AppOpenAds.load(applicationContext, null)
        // Without a saved language the user goes to LanguageActivity, marked as coming from the
        // splash. Otherwise the user goes to MainActivity.
        if (!Connectivity.isLanguageSelected(this)) {
            startActivity(
                Intent(
                    this,
                    LanguageActivity::class.java
                ).putExtra("LANG_DIRECTION", false).putExtra("from_splash", true)
            )
        } else
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // Removes the splash from the back stack, so Back does not return here.
        finish()

    }


    override fun onResume() {
        super.onResume()
        resumed = true

        // Cleared before the call, so a second deferral inside navigateToNext can set it again.
        if (pendingNavigation) {
            pendingNavigation = false
            navigateToNext()
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onDestroy() {
        // Cancels the timeout and every other post, so none of them runs against the destroyed
        // activity.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }







}
