/*
 * Shows a bottom sheet that gates one AI feature and lets the user choose how to get access. show
 * reads the installed controller once and builds the whole sheet in code. It then uses
 * updatePrimaryMode to make the primary button either claim today's free use or show a rewarded
 * ad, and records that mode in a BooleanRef that it hands to the button's click listener.
 * onPrimaryClick carries out the primary choice using that flag, the controller and the views;
 * dismissAndInvoke handles the premium button, and dismissIfAlive handles a reward that arrives
 * later. The close button and outside-touch cancel only dismiss the sheet and call neither
 * callback.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import kotlin.jvm.internal.Ref

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import drawables.DrawableLoader

import com.google.android.material.bottomsheet.BottomSheetDialog as AppDialog

object AiPremiumPrompt {
    @JvmStatic
    fun show(
        activity: Activity,
        feature: AiPremiumFeature,
        onAccessGranted: AiPremiumCallback,
        onGoPremium: AiPremiumCallback
    ): Dialog {
        // Read once, so this dialog keeps using the same controller even if install is called
        // while it is open.
        val controller = AiPremiumAccessRegistry.current()
        val dialog = AppDialog(
            activity,
            R.style.Theme_MaterialComponents_Light_BottomSheetDialog
        )
        // Views are built with the dialog's themed context, while strings are read from the
        // activity.
        val context: Context = dialog.context
        val goldDeep = Color.rgb(205, 146, 24)
        val goldText = Color.rgb(126, 83, 5)
        val goldSoft = Color.rgb(255, 247, 222)
        val ink = Color.rgb(34, 30, 22)
        val muted = Color.rgb(103, 93, 73)

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.START
            setPadding(dp(activity, 24f), dp(activity, 18f), dp(activity, 24f), dp(activity, 28f))
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.WHITE)
                setStroke(dp(activity, 1f), Color.rgb(238, 208, 139))
                // Eight radii, as x/y pairs for top-left, top-right, bottom-right and bottom-left:
                // only the top corners are rounded, so the sheet's bottom edge sits square.
                cornerRadii = floatArrayOf(
                    dp(activity, 28f).toFloat(),
                    dp(activity, 28f).toFloat(),
                    dp(activity, 28f).toFloat(),
                    dp(activity, 28f).toFloat(),
                    0f,
                    0f,
                    0f,
                    0f
                )
            }
        }

        // The header has a fixed height; the badge is pinned to the start and the close button to
        // the end, and both are centred vertically.
        val header = FrameLayout(context)
        root.addView(
            header,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, 42f)
            )
        )

        val badge = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        header.addView(
            badge,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START or Gravity.CENTER_VERTICAL
            )
        )
        val crownBadge = FrameLayout(context).apply {
            background = rounded(goldSoft, dp(activity, 18f).toFloat())
        }
        crownBadge.addView(
            ImageView(context).apply {
                setImageResource(R.drawable.premium_crown)
                scaleType = ImageView.ScaleType.FIT_CENTER
                contentDescription = activity.getString(R.string.smart_ai_premium_badge)
            },
            FrameLayout.LayoutParams(dp(activity, 20f), dp(activity, 20f), Gravity.CENTER)
        )
        badge.addView(crownBadge, LinearLayout.LayoutParams(dp(activity, 36f), dp(activity, 36f)))
        badge.addView(
            TextView(context).apply {
                text = activity.getString(R.string.smart_ai_premium_badge)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                setTextColor(goldText)
                typeface = Typeface.DEFAULT_BOLD
                letterSpacing = 0.10f
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                marginStart = dp(activity, 9f)
            }
        )

        val closeButton = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            imageTintList = ColorStateList.valueOf(muted)
            background = rounded(Color.TRANSPARENT, dp(activity, 20f).toFloat())
            contentDescription = activity.getString(R.string.smart_ai_premium_cancel)
            setPadding(dp(activity, 9f), dp(activity, 9f), dp(activity, 9f), dp(activity, 9f))
        }
        header.addView(
            closeButton,
            FrameLayout.LayoutParams(
                dp(activity, 42f),
                dp(activity, 42f),
                Gravity.END or Gravity.CENTER_VERTICAL
            )
        )

        // The outlined style gives this button its border. Its text is not set here, because
        // updatePrimaryMode sets it from the current mode.
        val primaryButton = MaterialButton(
            context,
            null,
            com.google.android.material.R.attr.materialButtonOutlinedStyle
        ).apply {
            isAllCaps = false
            minHeight = dp(activity, 52f)
            cornerRadius = dp(activity, 15f)
            strokeWidth = dp(activity, 1f)
            strokeColor = ColorStateList.valueOf(goldDeep)
            backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            setTextColor(goldText)
            typeface = Typeface.DEFAULT_BOLD
        }
        root.addView(
            primaryButton,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(activity, 18f)
            }
        )
        // Visible only in daily-free mode; updatePrimaryMode toggles it.
        val dailyFreeHint = TextView(context).apply {
            text = activity.getString(R.string.smart_ai_premium_daily_free_hint)
            gravity = Gravity.START
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(muted)
        }
        root.addView(
            dailyFreeHint,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(activity, 6f)
                marginStart = dp(activity, 4f)
            }
        )

        // iconTint is null so the crown keeps its own colours instead of being tinted with the
        // white text colour.
        val premiumButton = MaterialButton(context, null).apply {
            text = activity.getString(R.string.smart_ai_premium_go_premium)
            isAllCaps = false
            minHeight = dp(activity, 52f)
            cornerRadius = dp(activity, 15f)
            backgroundTintList = ColorStateList.valueOf(goldDeep)
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            icon = DrawableLoader.load(context, R.drawable.premium_crown)
            iconTint = null
            iconSize = dp(activity, 19f)
            iconPadding = dp(activity, 8f)
        }
        root.addView(
            premiumButton,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(activity, 10f)
            }
        )

        // The title and description are added after the buttons, so in this vertical layout they
        // appear below them.
        root.addView(
            TextView(context).apply {
                text = activity.getString(R.string.smart_ai_premium_title)
                gravity = Gravity.START
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
                setTextColor(ink)
                typeface = Typeface.DEFAULT_BOLD
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(activity, 24f)
            }
        )
        root.addView(
            TextView(context).apply {
                text = activity.getString(R.string.smart_ai_premium_description)
                gravity = Gravity.START
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(muted)
                setLineSpacing(dp(activity, 3f).toFloat(), 1f)
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(activity, 9f)
            }
        )

        dialog.setContentView(root)
        // Back press and outside touch both just dismiss the sheet; no callback runs.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.apply {
            // A transparent window background lets the root's rounded, stroked drawable show as
            // the visible shape.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply {
                dimAmount = 0.58f
            }
        }

        // True when the primary button uses today's free use instead of a rewarded ad.
        val useDailyFreeMode = Ref.BooleanRef()

        // Sets the mode and the button label before the listener is attached, so the first click
        // acts on the mode the label shows.
        updatePrimaryMode(useDailyFreeMode, controller, activity, feature, primaryButton, dailyFreeHint)

        // The listener gets the same BooleanRef, so when restoreChoices re-reads the mode, later
        // clicks see the new value.
        primaryButton.setOnClickListener(
            AiPremiumButtonClickListener(useDailyFreeMode, controller, activity, feature, dialog, onAccessGranted, primaryButton, premiumButton, closeButton, dailyFreeHint)
        )

        premiumButton.setOnClickListener { dismissAndInvoke(dialog, onGoPremium, it) }
        // Closing only dismisses the sheet; neither onAccessGranted nor onGoPremium runs.
        closeButton.setOnClickListener { dialog.dismiss() }
        // Once shown, immersive mode is applied again and the Material sheet container is
        // adjusted. Its background is cleared so the root drawable is what shows, and it opens
        // fully expanded; skipCollapsed means dragging down hides the sheet instead of stopping at
        // a peek height.
        dialog.setOnShowListener {
            applyAiImmersiveWindow(dialog)
            val sheet = dialog.findViewById<FrameLayout>(
                R.id.design_bottom_sheet
            )
            sheet?.apply {
                setBackgroundColor(Color.TRANSPARENT)
                val behavior = BottomSheetBehavior.from(this)
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // Applied before show as well, so the bars are already hidden when the window first
        // appears.
        applyAiImmersiveWindow(dialog)
        dialog.show()
        return dialog
    }

    /**
     * The primary button of the prompt [show] builds: today's free use is claimed when
     * [useDailyFreeMode] says one is left, else a rewarded ad is shown. [onAccessGranted] runs
     * only after a successful claim or an earned reward; meanwhile the choices are disabled, and
     * they come back (with the mode re-read) when the claim fails or no ad is available.
     */
    @JvmStatic
    fun onPrimaryClick(
        useDailyFreeMode: Ref.BooleanRef,
        controller: AiPremiumAccessController,
        activity: Activity,
        feature: AiPremiumFeature,
        dialog: AppDialog,
        onAccessGranted: AiPremiumCallback,
        primaryButton: MaterialButton,
        premiumButton: MaterialButton,
        closeButton: ImageButton,
        dailyFreeHint: TextView,
        view: View,
    ) {
        // Disables all three controls while a claim or ad is in progress, so a second tap cannot
        // claim twice, start a second ad or close the sheet mid-flow.
        fun setChoicesEnabled(enabled: Boolean) {
            primaryButton.isEnabled = enabled
            premiumButton.isEnabled = enabled
            closeButton.isEnabled = enabled
        }

        fun restoreChoices() {
            // Does nothing once the sheet is gone, so a late failure does not re-enable views of a
            // closed dialog.
            if (!dialog.isShowing) return
            primaryButton.isEnabled = true
            premiumButton.isEnabled = true
            closeButton.isEnabled = true
            // Re-reads availability: if a failed claim means no free use is left, the button
            // switches to the watch-ad label and the next click takes the ad path.
            updatePrimaryMode(useDailyFreeMode, controller, activity, feature, primaryButton, dailyFreeHint)
        }

        if (useDailyFreeMode.element) {
            setChoicesEnabled(false)
            // Only a successful claim grants access; the sheet is dismissed before onAccessGranted
            // runs.
            if (controller.claimDailyFreeUse(activity, feature)) {
                dialog.dismiss()
                onAccessGranted()
            } else {
                restoreChoices()
            }
            return
        }

        // No free use left: access is granted after a rewarded ad.
        setChoicesEnabled(false)
        // Stays until the reward closes the sheet or updatePrimaryMode replaces it on failure.
        primaryButton.text = activity.getString(R.string.smart_ai_premium_loading_ad)
        try {
            // Both callbacks are wrapped in runOnUiThread, so they update views on the UI thread
            // no matter which thread the controller calls them from.
            controller.showRewardedAd(
                activity,
                {
                    // Goes through dismissIfAlive, so a reward that arrives after the sheet or
                    // activity is gone grants nothing.
                    activity.runOnUiThread { dismissIfAlive(activity, dialog, onAccessGranted) }
                },
                {
                    // The choices come back with the mode re-read, and a toast tells the user no
                    // ad could be shown.
                    activity.runOnUiThread {
                        restoreChoices()
                        Toast.makeText(
                            activity,
                            R.string.smart_ai_premium_ad_unavailable,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            )
        } catch (e: Throwable) {
            // A throw from showRewardedAd itself is handled like onNotGranted, but directly on the
            // calling thread without runOnUiThread.
            restoreChoices()
            Toast.makeText(
                activity,
                R.string.smart_ai_premium_ad_unavailable,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /** The prompt's premium button: the prompt closes, then [onGoPremium] runs. */
    @JvmStatic
    fun dismissAndInvoke(dialog: AppDialog, onGoPremium: AiPremiumCallback, view: View) {
        // The sheet is dismissed before onGoPremium runs, so anything that callback opens is not
        // shown beneath the prompt.
        dialog.dismiss()
        onGoPremium()
    }

    /**
     * An earned reward, on the UI thread: the prompt closes and [onAccessGranted] runs. A reward
     * that arrives after the dialog closed or the activity finished is dropped, and
     * [onAccessGranted] is not called.
     */
    @JvmStatic
    fun dismissIfAlive(activity: Activity, dialog: AppDialog, onAccessGranted: AiPremiumCallback) {
        // All three checks must pass. For example, if the activity is finishing while the dialog
        // still reports showing, the reward is dropped.
        if (dialog.isShowing && !activity.isFinishing && !activity.isDestroyed) {
            dialog.dismiss()
            onAccessGranted()
        }
    }

    /**
     * The when has no else branch, so any new AiPremiumFeature value must be given a label here
     * before this compiles.
     */
    private fun freeButtonText(activity: Activity, feature: AiPremiumFeature): String {
        return when (feature) {
            AiPremiumFeature.SUMMARY -> activity.getString(R.string.smart_ai_premium_start_summary)
            AiPremiumFeature.TRANSLATE -> activity.getString(R.string.smart_ai_premium_start_translate)
            AiPremiumFeature.PROOFREAD -> activity.getString(R.string.smart_ai_premium_start_proofread)
            AiPremiumFeature.CHAT_DOCUMENT -> activity.getString(R.string.smart_ai_premium_start_chat)
        }
    }

    private fun updatePrimaryMode(
        useDailyFreeMode: Ref.BooleanRef,
        controller: AiPremiumAccessController,
        activity: Activity,
        feature: AiPremiumFeature,
        primaryButton: MaterialButton,
        dailyFreeHint: TextView,
    ) {
        // This is the only place the shared flag is written; onPrimaryClick and the click listener
        // read it.
        useDailyFreeMode.element = controller.isDailyFreeUseAvailable(activity, feature)
        primaryButton.text = if (useDailyFreeMode.element) {
            freeButtonText(activity, feature)
        } else {
            activity.getString(R.string.smart_ai_premium_watch_ad)
        }
        // GONE rather than INVISIBLE, so in watch-ad mode the hint takes no space and the premium
        // button moves up.
        dailyFreeHint.visibility = if (useDailyFreeMode.element) View.VISIBLE else View.GONE
    }
}

/**
 * Keeps the AI prompt as full-screen as the editor behind it: the dialog's window hides the status
 * and navigation bars, which come back only while the user swipes from an edge (sticky immersive).
 * Applied before the first show and again when the dialog shows, since the window's decor view is
 * built by then and may have reset the bars.
 */
private fun applyAiImmersiveWindow(dialog: Dialog) {
    // Without a window there is nothing to change, so it returns quietly.
    val window = dialog.window ?: return
    val controller = androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
    // With this behaviour, a swipe from an edge shows the bars only temporarily and they hide
    // again, instead of staying visible once revealed.
    controller.systemBarsBehavior =
        androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars())
}
