package com.sysafen.ezteditor.feature.slides

import android.app.Application
import com.sysafen.ezteditor.core.engine.SlidesSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Create the session for a new, empty deck; null when the engine could not make one. */
internal suspend fun SlidesViewModel.newDocSession(): SlidesSession? =
    withContext(Dispatchers.IO) { SlidesSession.createEmpty(getApplication<Application>()) }
