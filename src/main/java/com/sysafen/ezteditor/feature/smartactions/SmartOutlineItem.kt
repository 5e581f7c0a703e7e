package com.sysafen.ezteditor.feature.smartactions

/** Outline entry with its indentation level. */
data class SmartOutlineItem(
  val text: String,
  val level: Int = 0,
)
