/*
 * Runs one long-lived collection for the photo filter screen, and kind picks which one. Kinds 0 to
 * 2 feed the page list, the current index and the loading flag into a PagerStateCollector of the
 * same kind. Kind 3 handles editor events, and any other kind runs a PagerStateAction while the
 * view lifecycle is started.
 */
package app.photocrop

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

suspend fun PagerStateCoroutine(
    presenter: PhotoFilterFragment,
    kind: Int
) {
    when (kind) {
        0 -> presenter.viewModel.pages.collect(PagerStateCollector(presenter, 0))
        1 ->
            presenter.viewModel.currentIndex
                .collect(PagerStateCollector(presenter, 1))

        2 -> presenter.viewModel.loading.collect(PagerStateCollector(presenter, 2))
        // With collectLatest, a new event cancels the handling of the previous one if that
        // handling is still suspended.
        3 -> presenter.viewModel.eventFlow.collectLatest(PagerStateAction(presenter, 0))
        else ->
            presenter.viewLifecycleOwner.repeatOnLifecycle(
                Lifecycle.State.STARTED,
                PagerStateAction(presenter, 1)
            )
    }
}
