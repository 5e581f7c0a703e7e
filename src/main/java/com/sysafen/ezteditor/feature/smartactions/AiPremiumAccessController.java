/*
 * Gates the premium AI features through premium status, a per-feature daily free use that can be
 * checked or claimed, an Intent for the premium offer, and a rewarded ad with separate reward and
 * dismissal callbacks.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface AiPremiumAccessController {
    boolean claimDailyFreeUse(Context context, AiPremiumFeature aiPremiumFeature);

    boolean isDailyFreeUseAvailable(Context context, AiPremiumFeature aiPremiumFeature);

    boolean isPremium(Context context);

    Intent premiumIntent(Context context);

    void showRewardedAd(Activity activity, AiPremiumCallback onRewardEarned, AiPremiumCallback onDismissed);
}
