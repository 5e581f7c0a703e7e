/*
 * Loads the snapshot's whole backing file into memory as one byte array.
 */
package com.sysafen.ezteditor.feature.smartactions

internal fun readSnapshotBytes(snapshot: SmartDocumentSnapshot): ByteArray {
    return snapshot.file.readBytes()
}
