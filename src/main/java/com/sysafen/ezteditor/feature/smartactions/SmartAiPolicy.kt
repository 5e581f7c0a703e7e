/*
 * Limits which smart actions may send document data to an AI provider. Only the fixed id set
 * passes, and requireAllowed also rejects any definition whose capability is LOCAL.
 */
package com.sysafen.ezteditor.feature.smartactions

object SmartAiPolicy {
    val allowedActions: Set<SmartActionId> =
        setOf(
            SmartActionId.TRANSLATE,
            SmartActionId.SUMMARY,
            SmartActionId.CHAT_DOCUMENT,
            SmartActionId.PROOFREAD,
            SmartActionId.SPEAKER_NOTES,
        )

    fun isAllowed(actionId: SmartActionId): Boolean {
        return actionId in allowedActions
    }

    fun requireAllowed(action: SmartActionDefinition) {
        // Both checks must hold, so an allowed id with a LOCAL capability still throws
        // IllegalArgumentException.
        require(action.id in allowedActions && action.capability != SmartCapability.LOCAL) {
            "${action.title.en} is an on-device action and cannot send document data to AI."
        }
    }
}
