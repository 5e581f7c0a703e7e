/*
 * Pairs an outline title with its list of SmartOutlineItem entries.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SmartOutline(
  val title: String,
  val items: List<SmartOutlineItem>,
)
