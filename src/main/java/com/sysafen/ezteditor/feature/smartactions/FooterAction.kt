package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.ui.WebPrototypeIcon

/** Footer button: label, icon, optional premium crown and click action. */
private data class FooterAction(
  val label: String,
  val icon: WebPrototypeIcon,
  val premiumCrown: Boolean = false,
  val action: () -> Unit,
)
