/*
 * Encrypts already-exported workbook bytes with a password through OfficeCrypto.protectOoxml, off
 * the calling thread.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.common.OfficeCrypto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** `exportBytes` body: password-protect the exported bytes. */
private class ExportBytesTask(
    private val clear: ByteArray,
    private val password: String,
) {
    suspend fun run(): ByteArray =
        withContext(Dispatchers.Default) {
            OfficeCrypto.protectOoxml(clear, password)
        }
}
