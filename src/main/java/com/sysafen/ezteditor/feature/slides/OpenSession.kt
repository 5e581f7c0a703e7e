package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlidesSession

/** Opens a [SlidesSession] from the given document bytes. */
internal suspend fun openSession(
    model: SlidesViewModel,
    bytes: ByteArray,
    name: String,
    password: String,
): SlidesSession? = SlidesSession.open(model.getApplication(), bytes, name, password)
