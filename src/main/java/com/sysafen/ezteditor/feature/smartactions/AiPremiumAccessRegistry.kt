/*
 * Holds the one process-wide AiPremiumAccessController that premium checks, intent lookups and the
 * prompt read. install replaces it. Until something is installed, UnavailableController answers:
 * never premium, no premium intent, no daily free use, and every rewarded-ad request ends in
 * onNotGranted.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.app.Activity
import android.content.Context
import android.content.Intent

object AiPremiumAccessRegistry {
    @Volatile private var controller: AiPremiumAccessController = UnavailableController

    @JvmStatic
    fun install(controller: AiPremiumAccessController) {
        this.controller = controller
    }

    @JvmStatic
    fun isPremium(context: Context): Boolean {
        return controller.isPremium(context)
    }

    @JvmStatic
    fun premiumIntent(context: Context): Intent? {
        return controller.premiumIntent(context)
    }

    internal fun current(): AiPremiumAccessController = controller

    object UnavailableController : AiPremiumAccessController {
        override fun isPremium(context: Context): Boolean = false

        override fun premiumIntent(context: Context): Intent? = null

        override fun isDailyFreeUseAvailable(
            context: Context,
            feature: AiPremiumFeature
        ): Boolean = false

        override fun claimDailyFreeUse(context: Context, feature: AiPremiumFeature): Boolean = false

        override fun showRewardedAd(
            activity: Activity,
            onRewarded: AiPremiumCallback,
            onNotGranted: AiPremiumCallback
        ) {
            onNotGranted()
        }
    }
}
