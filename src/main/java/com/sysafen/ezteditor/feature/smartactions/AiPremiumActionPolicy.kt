/*
 * Maps smart actions to the premium feature that gates them; an action with no feature needs no
 * premium.
 */
package com.sysafen.ezteditor.feature.smartactions

object AiPremiumActionPolicy {
    /**
     * True only for SUMMARY, TRANSLATE, PROOFREAD and CHAT_DOCUMENT, since every other action maps
     * to null.
     */
    fun requiresPremium(actionId: SmartActionId): Boolean {
        return feature(actionId) != null
    }

    fun feature(actionId: SmartActionId): AiPremiumFeature? =
        when (actionId) {
            SmartActionId.SUMMARY -> AiPremiumFeature.SUMMARY
            SmartActionId.TRANSLATE -> AiPremiumFeature.TRANSLATE
            SmartActionId.PROOFREAD -> AiPremiumFeature.PROOFREAD
            SmartActionId.CHAT_DOCUMENT -> AiPremiumFeature.CHAT_DOCUMENT
            else -> null
        }
}
