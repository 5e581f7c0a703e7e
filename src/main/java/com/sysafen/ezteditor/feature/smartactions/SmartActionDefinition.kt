/*
 * Describes one smart action: its id, category, display texts, capability, risk, output policy,
 * supported document families, file suffix, icon and estimated duration in seconds.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.ui.WebPrototypeIcon

data class SmartActionDefinition(
    val id: SmartActionId,
    val category: SmartCategory,
    val title: SmartCopy,
    val description: SmartCopy,
    val benefit: SmartCopy,
    val capability: SmartCapability,
    val risk: SmartRisk,
    val outputPolicy: SmartOutputPolicy,
    val supportedFamilies: Set<SmartDocumentFamily>,
    val suffix: String,
    val icon: WebPrototypeIcon,
    val estimatedSeconds: Int
)
