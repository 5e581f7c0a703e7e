/*
 * Holds one menu entry: optional icon, label, subtitle, danger flag, click action.
 */
package com.sysafen.ezteditor.feature.sheets

class XMenuItem(val iconRes: Int?, val label: String, val sub: String? = null, val danger: Boolean = false, val onClick: () -> Unit = {})
