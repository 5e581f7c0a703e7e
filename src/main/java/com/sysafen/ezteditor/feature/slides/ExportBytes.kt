package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.common.OfficeCrypto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Encrypt the package bytes with the given password. */
internal suspend fun SlidesViewModel.exportBytes(clear: ByteArray, password: String): ByteArray =
    withContext(Dispatchers.Default) { OfficeCrypto.protectOoxml(clear, password) }
