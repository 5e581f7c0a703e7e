package com.synedor.documentreader.wordoffice.office

import ads2.RewardShowCallback
import ads2.RewardedAds
import android.app.Activity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.synedor.documentreader.wordoffice.common.App
import com.sysafen.ezteditor.core.common.RewardedAccessOwner
import com.sysafen.ezteditor.feature.smartactions.AiPremiumAccessRegistry
import functions.Action

/**
 * The office hosts' rewarded access (the tools' Batch gate): premium users always have it; others
 * earn one use of a scenario by watching the shared rewarded ad of [RewardedAds], and the screen
 * that gives the use spends it ([consumeRewardedAccess]). With no ad to show (none loaded, or the
 * load answers no fill) the request is denied.
 */
object OfficeRewardedAccess : RewardedAccessOwner {

    /** Scenarios whose earned use is not spent yet. */
    private val earned = mutableSetOf<String>()

    private fun isPremium(): Boolean = App.context?.let { AiPremiumAccessRegistry.isPremium(it) } ?: false

    override fun hasRewardedAccess(scenario: String): Boolean =
        isPremium() || synchronized(earned) { scenario in earned }

    /**
     * Shows the cached rewarded ad, or loads one and shows it once loaded; the reward grants
     * [scenario] and runs [onGranted], a dismissal without reward or no ad at all runs [onDenied].
     */
    override fun requestRewardedAccess(activity: Activity, scenario: String, onGranted: () -> Unit, onDenied: () -> Unit) {
        RewardedAds.ad?.takeIf { !RewardedAds.showing }?.let { return show(it, activity, scenario, onGranted, onDenied) }
        // A load already under way calls back no one, so this request ends as no ad.
        if (RewardedAds.loading || RewardedAds.showing) return onDenied()
        RewardedAds.load(activity) {
            val ad = RewardedAds.ad
            if (ad == null || activity.isFinishing) onDenied() else show(ad, activity, scenario, onGranted, onDenied)
        }
    }

    private fun show(ad: RewardedAd, activity: Activity, scenario: String, onGranted: () -> Unit, onDenied: () -> Unit) {
        RewardedAds.pending = false
        ad.setFullScreenContentCallback(RewardShowCallback(Action { onDenied() }, activity, Action {
            synchronized(earned) { earned += scenario }
            onGranted()
        }))
        ad.show(activity) { RewardedAds.pending = true }
    }

    /** Spends one earned use of [scenario]; premium access is never spent. False when there was none. */
    override fun consumeRewardedAccess(scenario: String): Boolean =
        isPremium() || synchronized(earned) { earned.remove(scenario) }
}
