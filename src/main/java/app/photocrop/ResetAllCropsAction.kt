package app.photocrop

import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.synedor.documentreader.wordoffice.R
import editor.aiCropAllPages
import kotlinx.coroutines.launch

/**
 * Passed to showApplyAllDialog. Action 0 clears manual and AI corners on every page; any other
 * value launches aiCropAllPages in the view model's scope.
 */
class ResetAllCropsAction(private val fragment: PhotoCropperFragment, private val action: Int) : () -> Unit {
    override fun invoke() {
        fun perform(action: Int) { when(action) {
            0 -> {
                fragment.state.pagesState.value = fragment.state.pagesState.value.map { page ->
                    page.copy().apply {
                        corners = null
                        cornersWithAI = null
                    }
                }
                Toast.makeText(fragment.requireContext(), R.string.pe_apply_to_all, Toast.LENGTH_SHORT).show()
            }
            else -> fragment.state.viewModelScope.launch() { aiCropAllPages(fragment.state) }
        } }

        perform(action)
    }
}
