package com.sysafen.ezteditor.feature.editor

import androidx.recyclerview.widget.DiffUtil

/**
 * Treats font items as the same entry when their font names match ignoring case.
 */
class FontItemDiffCallback : DiffUtil.ItemCallback<EditorSheets.FontItem>() {

    /**
     * Two items whose fonts or names are both null count as the same entry, since null equals null
     * here.
     */
    override fun areItemsTheSame(oldItem: EditorSheets.FontItem, newItem: EditorSheets.FontItem): Boolean =
        oldItem.font?.name.equals(newItem.font?.name, ignoreCase = true)

    override fun areContentsTheSame(oldItem: EditorSheets.FontItem, newItem: EditorSheets.FontItem): Boolean =
        oldItem == newItem
}
