package com.sysafen.ezteditor.feature.smartactions

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the AI bottom sheets (document summary, PDF translation): a Material bottom sheet whose
 * asynchronous work (network replies, posted renders, show listeners) asks [canUpdateAiUi] before
 * touching the sheet.
 */
open class AiBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * True while the sheet is attached to a live activity and not being removed. Results that
     * arrive after the user closed the sheet or left the screen are then dropped instead of
     * updating views that are gone.
     */
    val canUpdateAiUi: Boolean
        get() {
            val host = activity ?: return false
            return isAdded && !isRemoving && !isDetached && !host.isFinishing && !host.isDestroyed
        }
}
