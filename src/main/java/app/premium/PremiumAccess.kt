package app.premium

import ads2.RewardShowCallback
import ads2.RewardedAds
import functions.Action
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity
import com.sysafen.ezteditor.feature.smartactions.AiPremiumAccessController
import com.sysafen.ezteditor.feature.smartactions.AiPremiumCallback
import com.sysafen.ezteditor.feature.smartactions.AiPremiumFeature
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's answer to the editors' AI premium questions (installed by App.onCreate into
 * AiPremiumAccessRegistry). Premium is what the purchase flow stores: the int "Premium" equal to 1
 * in the preferences named by the app_name string, the same flag the ads and the scanner read.
 */
object PremiumAccess : AiPremiumAccessController {

    /** Prefix of the per-feature key holding the day (yyyyMMdd) its free use was last claimed. */
    private const val FREE_USE_KEY = "ai_daily_free_use_"

    private fun prefs(context: Context) =
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /** True only when a purchase stored Premium == 1. */
    override fun isPremium(context: Context): Boolean = prefs(context).getInt("Premium", 0) == 1

    /** The premium screen, marked with the placement the analytics of that screen read. */
    override fun premiumIntent(context: Context): Intent =
        Intent(context, PremiumV3Activity::class.java).putExtra("placement", "ai_premium")

    /**
     * Each feature has one free use a day: available while the day stored for it is not today.
     * For example, a SUMMARY claimed on 20261216 is available again on 20261217.
     */
    override fun isDailyFreeUseAvailable(context: Context, feature: AiPremiumFeature): Boolean =
        prefs(context).getString(FREE_USE_KEY + feature.name, null) != today()

    /** Uses today's free use of [feature]; false when it was already used today. */
    override fun claimDailyFreeUse(context: Context, feature: AiPremiumFeature): Boolean {
        if (!isDailyFreeUseAvailable(context, feature)) return false
        prefs(context).edit().putString(FREE_USE_KEY + feature.name, today()).apply()
        return true
    }

    /**
     * Shows the cached rewarded ad; the reward sets RewardedAds.pending, which RewardShowCallback
     * reads at dismissal to pick [onRewardEarned] or [onDismissed]. With no ad cached, a load is
     * started for next time and [onDismissed] runs at once.
     */
    override fun showRewardedAd(
        activity: Activity,
        onRewardEarned: AiPremiumCallback,
        onDismissed: AiPremiumCallback
    ) {
        val ad = RewardedAds.ad
        if (ad == null || RewardedAds.showing) {
            RewardedAds.load(activity, null)
            onDismissed.invoke()
            return
        }
        RewardedAds.pending = false
        ad.setFullScreenContentCallback(
            RewardShowCallback(
                Action { onDismissed.invoke() },
                activity,
                Action { onRewardEarned.invoke() }
            )
        )
        ad.show(activity) { RewardedAds.pending = true }
    }
}
