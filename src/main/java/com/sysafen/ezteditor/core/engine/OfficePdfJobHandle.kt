/*
 * Value that pairs a UUID with a source name; data-class equality compares both fields.
 */
package com.sysafen.ezteditor.core.engine

import java.util.UUID

data class OfficePdfJobHandle(
    val id: UUID,
    val sourceName: String,
)
