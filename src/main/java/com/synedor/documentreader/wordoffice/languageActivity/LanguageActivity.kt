/*
 * Shows a language picker and applies the chosen locale. setupViews styles the window, builds a
 * list with a system-default entry (empty langCode) followed by each language from
 * AppLocaleManager.languagesForPicker, marks the entry matching the current tag, and hands the
 * list to LanguageAdapter. It then logs the screen change with time spent, and either hides the
 * native ad area or sets up an ad from a cached LiveData or a fresh load. onClick reads isSelected
 * from the same languages list given to the adapter, saves the choice, and restarts the app at
 * onboarding or the main screen.
 */
package com.synedor.documentreader.wordoffice.languageActivity

import app.common.GeometryUtils

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.onboard.OnboardActivity
import com.google.android.gms.ads.nativead.NativeAd
import com.sysafen.ezteditor.core.common.AppLocaleManager

import app.browse.BaseViewModelActivity

import app.files.LanguageAdapter

import app.model.LanguageList

import ads2.NativeAds
import ads.NativeAdRequest
import ads.NativeAdObserver
import ads2.NativeAdBinder

import app.widget.ViewDragUtils

import app.util5.AppUtils

import java.util.Locale

import kotlinx.coroutines.tasks.a_2

import app.databinding.ShimmerBinding

import app.analytics2.AnalyticsLogger

import favorites.FavoriteViewModel

import session.AppSession

import network.Connectivity

import nativead.NativeCallback

class LanguageActivity : BaseViewModelActivity<ShimmerBinding, FavoriteViewModel>(), View.OnClickListener {

    private lateinit var languageAdapter: LanguageAdapter
    /**
     * Destroyed and cleared in onDestroy before super.onDestroy runs.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Read from the intent in setupViews; picks OnboardActivity over MainActivity when the user
     * confirms.
     */
    private var fromSplash = false
    val languages = ArrayList<LanguageList>()
    companion object { private const val DEFAULT_FLAG = 0 }

    override val layoutId: Int
        get() = R.layout.activity_language

    override val viewModelClass: Class<FavoriteViewModel>
        get() = FavoriteViewModel::class.java

    override fun setupViews() {

        App.logEvent("LanguageActivity")

        // All window styling sits in one try, so a failure at any step only prints a trace and
        // skips the remaining styling steps.
        try {
            GeometryUtils.applyWindowInsets(
                this,
                (binding as ShimmerBinding).root,
                (binding as ShimmerBinding).root
            )
            // In dark mode this is false, so both status and navigation bars get light icons; in
            // light mode they get dark icons.
            val useDarkIcons = !AppUtils.isSystemInDarkMode(this)
            GeometryUtils.setStatusBarLight(this, useDarkIcons)

            val window = window
            val decorView = window.decorView
            val insetsController = WindowInsetsControllerCompat(window, decorView)
            insetsController.isAppearanceLightStatusBars = useDarkIcons
            insetsController.isAppearanceLightNavigationBars = useDarkIcons
            window.setBackgroundDrawableResource(R.color.bgCommon)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ViewDragUtils.getPreferenceString(this, "language_screen")
        fromSplash = intent.getBooleanExtra("from_splash", false)

        // The delete button is shown only when the intent carries LANG_DIRECTION as true.
        val isLangDirection = intent.getBooleanExtra("LANG_DIRECTION", false)
        if (isLangDirection) {
            (binding as ShimmerBinding).iconHolder.btnDelete.visibility = View.VISIBLE
        } else {
            (binding as ShimmerBinding).iconHolder.btnDelete.visibility = View.GONE
        }

        val list = ArrayList<LanguageList>(
            listOf(
                LanguageList(
                    image = R.drawable.flag_def,
                    languageName = getString(R.string.language_system_default),
                    subLanguage = AppLocaleManager.systemLanguageNativeName(),
                    langCode = ""
                )
            )
        )
        // Display names use the first configured locale, falling back to the JVM default when that
        // is null.
        val curLocale = resources.configuration.locales[0] ?: Locale.getDefault()
        for (lang in AppLocaleManager.languagesForPicker()) {
            val loc = Locale.forLanguageTag(lang.tag)
            // Only exact tags match: "pt" gets flag_pt, but "pt-BR" or an unlisted tag like "ru"
            // gets flag_def.
            val flag = when (lang.tag) {
                "en" -> R.drawable.flag_us
                "ar" -> R.drawable.flag_arabic
                "fr" -> R.drawable.flag_french
                "de" -> R.drawable.flag_de
                "hi" -> R.drawable.flag_in
                "id" -> R.drawable.flag_indo
                "it" -> R.drawable.flag_it
                "ja" -> R.drawable.flag_jp
                "ko" -> R.drawable.flag_ko
                "pt" -> R.drawable.flag_pt
                "es" -> R.drawable.flag_spanish
                "bn" -> R.drawable.flag_bd
                "nl" -> R.drawable.flag_nl
                "vi" -> R.drawable.flag_vi
                else -> R.drawable.flag_def
            }
            // languageName receives the picker's nativeName, and subLanguage receives the display
            // name in the current locale.
            list.add(
                LanguageList(
                    image = flag,
                    languageName = lang.nativeName,
                    subLanguage = loc.getDisplayName(curLocale),
                    langCode = lang.tag
                )
            )
        }

        // languages is the list the adapter and onClick share; the local list only builds it.
        languages.addAll(list)
        val currentLang = AppLocaleManager.currentLanguageTag(this)
        // Matching ignores case, so a current tag "EN" selects the "en" entry. An empty current
        // tag selects the system-default entry.
        languages.forEach { language ->
            language.isSelected = language.langCode.equals(currentLang, ignoreCase = true)

            if (language.isSelected) {
                languages.indexOf(language)
            }
        }

        languageAdapter = LanguageAdapter(languages, this)
        (binding as ShimmerBinding).languageList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        (binding as ShimmerBinding).languageList.adapter = languageAdapter

        (binding as ShimmerBinding).iconHolder.btnCancel.setOnClickListener(this)
        (binding as ShimmerBinding).iconHolder.btnDelete.setOnClickListener(this)

        // Time spent is now minus screenStartTime; a start time of -1 means nothing was recorded,
        // so both values become 0. Example: start 1000, now 4000 gives 3000.
        val curScreen = AppSession.getInstance().getCurrentScreen()
        val lastScreen = AppSession.getInstance().screenStartTime
        var timeSpend = System.currentTimeMillis() - lastScreen
        var countTime = timeSpend
        if (lastScreen == -1L) {
            timeSpend = 0L
            countTime = 0L
        }
        // The previous screen's count comes from eventMap, defaulting to 0 when absent.
        val count = AnalyticsLogger.eventMap[curScreen] as Long? ?: 0L
        // The current screen is set before logging, so logScreenGo receives the old screen and
        // then "language".
        AppSession.getInstance().setCurrentScreen("language")
        AnalyticsLogger.logScreenGo(curScreen, AppSession.getInstance().getCurrentScreen(), count, countTime)

        val preferences = getSharedPreferences("pref_app", MODE_PRIVATE)
        // Defaults to true. When false, the shimmer stops, the ad area is hidden and setupViews
        // returns before any ad work.
        val showNative = preferences.getBoolean("show_native_lang", true)
        if (!showNative) {
            (binding as ShimmerBinding).loadingShimmer.stopShimmer()
            (binding as ShimmerBinding).nativeAds.visibility = View.GONE
            return
        }


        // When Connectivity.isConnected returns false, the cached ads_native_language LiveData is
        // observed. Otherwise a fresh native load is requested.
        if (!Connectivity.isConnected(this)) {
            val loadAd = (binding as ShimmerBinding).bannerAd
            val onLoadSuccess = NativeCallback(this, DEFAULT_FLAG)
            val onLoadFailure = NativeCallback(this, 1)
            val adCache = NativeAdBinder.cache

            val sharedPrefs = App.app.getSharedPreferences(App.app.getString(R.string.app_name), Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            // A stored Premium value of 1 hides the ad container and runs the failure callback
            // instead of loading.
            val isPremium = sharedPrefs.getInt("Premium", 0)
            if (isPremium == 1) {
                loadAd.setVisibility(View.GONE)
                onLoadFailure.invoke()
                // no ads need to show skip to failure callback
                return
            }
            val sharedPreferences = App.app.getSharedPreferences(App.app.getString(R.string.app_name), Context.MODE_PRIVATE)
            val editor2 = sharedPreferences.edit()
            // RemoveAd set to true takes the same path as premium: hide the container and call the
            // failure callback.
            val showAds = sharedPreferences.getBoolean("RemoveAd", false)


            if (showAds) {
                loadAd.setVisibility(View.GONE)
                onLoadFailure.invoke()
                // no ads need to show skip to failure callback
                return
            }
            // If the cache has no entry, or it is not LiveData, setupViews returns without calling
            // either callback.
            val currentAdWrapper = adCache["ads_native_language"] as? androidx.lifecycle.LiveData<Any?> ?: return

            val request = NativeAdRequest(
                adContainer = loadAd,
                onLoadSuccessful = onLoadSuccess,
                onLoadFailed = onLoadFailure,
                lifecycleOwner = this,
                liveAdData = currentAdWrapper
            )

            // The observer is bound to this activity's lifecycle, so it stops with the activity.
            currentAdWrapper.observe(this, NativeAdObserver(DEFAULT_FLAG, request))
        } else {
            NativeAds.loadNative(
                this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                a_2(this, 10)
            )
        }
    }

    /**
     * Only ivLangBack and ivIcon act; any other id, or a null view, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivLangBack -> {
                finish()
            }
            R.id.ivIcon -> {
                // commit writes synchronously, so the flag is stored before the task is cleared
                // below.
                val p = getSharedPreferences("pdf_reader", MODE_PRIVATE).edit()
                p.putBoolean("pref_get_start", true)
                p.commit()

                // With no selected entry this yields an empty string, the same as the
                // system-default entry, and it is logged as "system".
                val language = languages.firstOrNull { it.isSelected }?.langCode.orEmpty()

                AppLocaleManager.setApplicationLanguage(this@LanguageActivity, language)
                App.logEvent(language.ifEmpty { "system" })

                val nextScreen =
                    if (fromSplash) OnboardActivity::class.java
                    else MainActivity::class.java

                // NEW_TASK with CLEAR_TASK starts the next screen in a fresh task, and
                // finishAffinity also closes this activity's task.
                startActivity(
                    Intent(this, nextScreen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )

                finishAffinity()
            }
        }
    }

    override fun onDestroy() {
        nativeAd?.destroy()
        nativeAd = null
        super.onDestroy()
    }
}
