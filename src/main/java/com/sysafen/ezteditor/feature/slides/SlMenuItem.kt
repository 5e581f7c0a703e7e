package com.sysafen.ezteditor.feature.slides

import mo.Action

// ─── menus ────────────────────────────────────────────────────────────────
class SlMenuItem(
    val iconRes: Int?,
    val label: String,
    val onClick: Action? = null,
)
