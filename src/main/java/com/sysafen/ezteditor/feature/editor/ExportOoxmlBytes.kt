package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.common.OfficeCrypto

/**
 * Body of [EditorViewModel.exportBytes]: password-protect the clear OOXML
 * [clear] bytes using [password] via [OfficeCrypto.protectOoxml].
 * Returns the protected bytes.
 */
internal fun exportOoxmlBytes(clear: ByteArray, password: String): ByteArray =
    OfficeCrypto.protectOoxml(clear, password)
