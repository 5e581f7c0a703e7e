package app.photocrop

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Toast
import app.browse.DialogDismissListener
import app.databinding.ConfirmDialogBinding
import app.files.ItemClickListener
import com.synedor.documentreader.wordoffice.R
import editor.CannotDeleteLastPage
import editor.ConfirmDelete
import editor.EditorEvent
import editor.EmptyPagesEvent
import editor.PageDeleted
import editor.RemovedEvent
import editor.ShowMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The filter screen's counterpart of [CropEffectLambda]: kind 0 handles one [EditorEvent] of
 * [PhotoFilterFragment]'s view model, any other kind starts the screen's observers
 * ([PagerStateCoroutine] kinds 0-3) in the scope it is given. Kind 0 must get an EditorEvent and
 * the others a CoroutineScope.
 */
class PagerStateAction(
    private val presenter: PhotoFilterFragment,
    private val kind: Int
) : suspend (Any?) -> Unit {

    override suspend fun invoke(p1: Any?) {
        when (kind) {
            0 -> handleEvent(p1 as EditorEvent)
            else -> launchObservers(p1 as CoroutineScope)
        }
    }

    /**
     * The delete button's events: [ConfirmDelete] asks in a dialog whose delete button removes
     * the page the event names ([ItemClickListener] kind 2); the others are toasts. Crop-only
     * events (corners, apply to all) are not the filter screen's and are ignored.
     */
    private fun handleEvent(event: EditorEvent) {
        val context = presenter.requireContext()
        when (event) {
            is ConfirmDelete -> {
                val dialog = Dialog(context)
                // A window feature must be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val binding = ConfirmDialogBinding.inflateDeletePage(presenter.layoutInflater)
                dialog.setContentView(binding.rootView)
                binding.btnCancel.setOnClickListener(DialogDismissListener(dialog, 11))
                binding.btnDelete.setOnClickListener(ItemClickListener(presenter, event.index, dialog, 2))
                dialog.show()
            }
            is RemovedEvent, PageDeleted ->
                Toast.makeText(context, R.string.pe_page_deleted, Toast.LENGTH_SHORT).show()
            CannotDeleteLastPage, EmptyPagesEvent ->
                Toast.makeText(context, R.string.pe_cannot_delete_last_page, Toast.LENGTH_SHORT).show()
            is ShowMessage -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            else -> Unit
        }
    }

    /** Pages, current index, loading flag and events are observed side by side in [scope]. */
    private fun launchObservers(scope: CoroutineScope) {
        for (observer in 0..3) {
            scope.launch { PagerStateCoroutine(presenter, observer) }
        }
    }
}
