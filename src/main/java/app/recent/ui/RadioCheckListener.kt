/*
 * Copies the label of the checked radio button into a shared Ref, so the code that built the
 * dialog can read the choice later. Both mode branches do the same lookup, and an id with no
 * matching button stores "".
 */
package app.recent.ui

import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class RadioCheckListener(
    private val selected: Ref.ObjectRef<String>,
    private val dialog: BottomSheetDialog,
    private val mode: Int
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (mode) {
            0 -> {
                val selectedRb = dialog.findViewById<RadioButton>(checkedId)
                // When the group is cleared, RadioGroup passes -1, no view is found and the stored
                // choice becomes "".
                selected.element = selectedRb?.text?.toString() ?: ""
            }

            else -> {
                val selectedRb = dialog.findViewById<RadioButton>(checkedId)
                selected.element = selectedRb?.text?.toString() ?: ""
            }
        }
    }
}
