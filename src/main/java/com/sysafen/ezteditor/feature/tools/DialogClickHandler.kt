package com.sysafen.ezteditor.feature.tools

import android.content.Context
import android.content.DialogInterface
import com.synedor.documentreader.wordoffice.settings.SettingActivity
import com.sysafen.ezteditor.core.common.RewardedAccessOwner
import app.util5.AppUtils

/**
 * Handles either the rewarded-access dialog (kind 0) or the theme picker dialog (any other kind).
 */
class DialogClickHandler(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // The casts require kind 0 to be built with a RewardedAccessOwner and a ToolsFragment.
            0 -> ToolsFragment.onRewardDialogConfirmed(first as RewardedAccessOwner, second as ToolsFragment, dialog, which)
            else -> {
                val context: Context = first as SettingActivity
                @Suppress("UNCHECKED_CAST")
                val modes = second as Array<String>
                // The clicked position which must index modes, so modes must follow the dialog's item
                // order.
                var mode: String? = modes[which]
                // Only known theme modes are accepted; anything else falls back to "system"
                if (mode != "system" && mode != "light" && mode != "dark") {
                    mode = null
                }
                val theme = mode ?: "system"
                // apply() writes to disk asynchronously, but later reads in this process already
                // see the new value.
                context.getSharedPreferences("ezt_settings", Context.MODE_PRIVATE).edit().putString("theme", theme).apply()
                AppUtils.applyThemeSetting(context, theme)
                AppUtils.applyDefaultNightMode(theme)
                dialog.dismiss()
            }
        }
    }
}
