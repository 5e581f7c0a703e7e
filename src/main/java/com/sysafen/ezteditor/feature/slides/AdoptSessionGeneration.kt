package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlidesSession

internal suspend fun SlidesViewModel.collectGeneration(s: SlidesSession) {
    // Runs for each emitted generation until the collecting coroutine is cancelled.
    s.generation.collect {
        _generation.value = it
        updateEditStatus()
        // While the find bar is open, recompute its matches for the new generation.
        if (_findState.value.open) refreshFindMatches()
    }
}
