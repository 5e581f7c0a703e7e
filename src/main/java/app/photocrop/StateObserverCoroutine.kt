package app.photocrop

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class StateObserverCoroutine(private val fragment: PhotoCropperFragment, private val action: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope): Unit = when(action) {
        0 -> fragment.state.pages.collect(StateCollector(fragment, 0))
        1 -> fragment.state.currentIndex.collect(StateCollector(fragment, 1))
        2 -> fragment.state.loading.collect(StateCollector(fragment, 2))
        // collectLatest cancels handling of the previous event when a new one arrives.
        3 -> fragment.state.eventFlow.collectLatest(CropEffectLambda(fragment, 0))
        else -> fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.DESTROYED, CropEffectLambda(fragment, 1))
    }
}
