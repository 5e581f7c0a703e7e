/*
 * Turns one suspend function object into two behaviours chosen by caseIndex: case 0 reacts to one
 * EditorEvent, and any other case starts four state observers. For events, it reads the fragment's
 * shared view model and pager adapter. It pushes the current page's corners into the adapter,
 * switches the crop mode, and shows toasts or a delete-page confirmation dialog. The argument is
 * cast without a check, so the caller must pass an EditorEvent for case 0 and a CoroutineScope for
 * every other case. Otherwise a ClassCastException is thrown. The fragment's pagerAdapter is
 * lateinit, so events must arrive only after onViewCreated has set it.
 */
package app.photocrop

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Toast
import com.synedor.documentreader.wordoffice.R
import app.browse.DialogDismissListener
import app.databinding.ConfirmDialogBinding
import app.files.ItemClickListener
import editor.ApplyToAll
import editor.CannotDeleteLastPage
import editor.ConfirmDelete
import editor.CornersUpdated
import editor.EditorEvent
import editor.PageDeleted
import editor.ShowMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Case 0 reacts to editor events; any other case starts the state observers.
class CropEffectLambda(
    private val fragment: PhotoCropperFragment,
    private val caseIndex: Int
) : suspend (Any?) -> Unit {
    override suspend fun invoke(p1: Any?) {
        when (caseIndex) {
            // The cast is unchecked; a non-EditorEvent argument throws ClassCastException here.
            0 -> handleEvent(p1 as EditorEvent)
            else -> launchStateObservers(p1 as CoroutineScope)
        }
    }

    private fun handleEvent(event: EditorEvent) {
        val state = fragment.state
        val rawIndex = state.currentIndex.value
        // In single-page mode the adapter position is forced to 0, while the page data is still
        // looked up at rawIndex. For example, rawIndex 3 with a single page reads pages[3] but
        // refreshes adapter item 0.
        val currentIndex = if (fragment.isSinglePage) 0 else rawIndex
        if (event is CornersUpdated) {
            // getOrNull yields null for an index outside the list, so the adapter's corners are
            // cleared instead of failing.
            val currentPage = state.pages.value.getOrNull(rawIndex)
            val corners = currentPage?.corners
            val adapter = fragment.pagerAdapter
            adapter.pageCorners = corners
            // Only refresh a position the adapter actually has. The payload string is handed to
            // the adapter's partial bind so it can tell that this is a corners-only update.
            if (currentIndex in 0 until adapter.itemCount) {
                adapter.notifyItemChanged(currentIndex, "payload_corners")
            }
            // The mode switches to AI only when the page has corners; with null corners the
            // current mode stays as it is.
            if (corners != null) {
                fragment.setCropMode(CropMode.AI, true)
            }
        } else if (event is ApplyToAll) {
            // Unlike CornersUpdated, ApplyToAll switches to AI mode unconditionally, before the
            // corners are refreshed, and then confirms with a toast.
            fragment.setCropMode(CropMode.AI, true)
            val currentPage = state.pages.value.getOrNull(rawIndex)
            val corners = currentPage?.corners
            val adapter = fragment.pagerAdapter
            adapter.pageCorners = corners
            if (currentIndex in 0 until adapter.itemCount) {
                adapter.notifyItemChanged(currentIndex, "payload_corners")
            }
            Toast.makeText(fragment.requireContext(), R.string.pe_apply_to_all, Toast.LENGTH_SHORT)
                .show()
        } else if (event is ConfirmDelete) {
            // The delete button's listener receives event.index, the page index carried by the
            // event, not the currently shown index, together with the dialog.
            val mainActivity = fragment.requireContext()
            val dialog = Dialog(mainActivity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val dialogBinding =
                ConfirmDialogBinding.inflateDeletePage(fragment.layoutInflater)
            dialog.setContentView(dialogBinding.rootView)
            dialogBinding.btnCancel.setOnClickListener(
                DialogDismissListener(
                    dialog,
                    10
                )
            )
            dialogBinding.btnDelete.setOnClickListener(
                ItemClickListener(
                    fragment,
                    event.index,
                    dialog,
                    1
                )
            )
            dialog.show()
        } else if (event is PageDeleted) {
            // Page-deletion outcomes only show feedback here; the list change itself arrives
            // through the state observers.
            Toast.makeText(fragment.requireContext(), R.string.pe_page_deleted, Toast.LENGTH_SHORT)
                .show()
        } else if (event is CannotDeleteLastPage) {
            Toast.makeText(
                fragment.requireContext(),
                R.string.pe_cannot_delete_last_page,
                Toast.LENGTH_SHORT
            ).show()
        } else if (event is ShowMessage) {
            // ShowMessage carries its own text instead of a string resource.
            Toast.makeText(fragment.requireContext(), event.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * All four observers run as children of the given scope, so cancelling that scope stops every
     * one of them.
     */
    private fun launchStateObservers(scope: CoroutineScope) {
        scope.launch(block = StateObserverCoroutine(fragment, 0))
        scope.launch(block = StateObserverCoroutine(fragment, 1))
        scope.launch(block = StateObserverCoroutine(fragment, 2))
        scope.launch(block = StateObserverCoroutine(fragment, 3))
    }
}
