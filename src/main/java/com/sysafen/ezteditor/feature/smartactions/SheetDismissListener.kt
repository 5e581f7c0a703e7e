/*
 * Routes a dialog dismissal to one of two SmartActionsBottomSheet handlers, chosen by variant.
 * Variant 0 casts target to Dialog and any other value casts it to ObjectRef, so a mismatched
 * target throws ClassCastException at dismiss time.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.app.Dialog
import android.content.DialogInterface
import kotlin.jvm.internal.Ref.ObjectRef

class SheetDismissListener(
    @JvmField val sheet: SmartActionsBottomSheet,
    @JvmField val target: Any?,
    @JvmField val variant: Int,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface) {
        when (variant) {
            0 -> SmartActionsBottomSheet.onDialogDismiss(sheet, target as Dialog, dialogInterface)
            else -> SmartActionsBottomSheet.onRefDialogDismiss(sheet, target as ObjectRef<*>, dialogInterface)
        }
    }
}
