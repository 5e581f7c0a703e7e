package com.sysafen.ezteditor.feature.smartactions

/**
 * Reads the contents of the snapshot's file.
 */
private fun SmartDocumentSnapshot.runBytes(): ByteArray = file.readBytes()
