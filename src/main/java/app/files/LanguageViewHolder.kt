package app.files

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ConfirmDialogBinding

/**
 * An OCR language row of [LanguageAdapter] (item_language, binding variant 5): the radio button
 * is the binding's btnCancel and the title its btnDelete.
 */
class LanguageViewHolder(val binding: ConfirmDialogBinding) : RecyclerView.ViewHolder(binding.root)
