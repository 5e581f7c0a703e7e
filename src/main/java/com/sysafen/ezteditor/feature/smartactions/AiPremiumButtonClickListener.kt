/*
 * Forwards a click to AiPremiumPrompt.onPrimaryClick, passing the clicked view along with the
 * state, controller, activity, feature, dialog, callback and four views captured at construction.
 * stateRef is a mutable holder shared by reference, so any change to its flag during the click is
 * seen by whoever created this listener.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.bottomsheet.BottomSheetDialog as AppDialog
import kotlin.jvm.internal.Ref

class AiPremiumButtonClickListener(
    @JvmField val stateRef: Ref.BooleanRef,
    @JvmField val accessController: AiPremiumAccessController,
    @JvmField val activity: Activity,
    @JvmField val feature: AiPremiumFeature,
    @JvmField val dialog: AppDialog,
    @JvmField val callback: AiPremiumCallback,
    @JvmField val firstButton: MaterialButton,
    @JvmField val secondButton: MaterialButton,
    @JvmField val imageButton: ImageButton,
    @JvmField val textView: TextView,
) : View.OnClickListener {

    override fun onClick(view: View) {
        AiPremiumPrompt.onPrimaryClick(stateRef, accessController, activity, feature, dialog, callback, firstButton, secondButton, imageButton, textView, view)
    }
}
