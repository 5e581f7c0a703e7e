package com.sysafen.ezteditor.feature.slides

import functions.Action

// ─── menus ────────────────────────────────────────────────────────────────
class SlMenuItem(
    val iconRes: Int?,
    val label: String,
    val onClick: Action? = null,
)
