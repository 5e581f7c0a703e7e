package com.sysafen.ezteditor.feature.smartactions

import android.text.Editable
import android.text.TextWatcher

/**
 * Forwards only onTextChanged, with the full current text. A null sequence arrives as an empty
 * string. The smart-actions sheet's password field keeps the typed password in its config with it.
 */
internal class SimpleWatcher(
    private val onChanged: (String) -> Unit
) : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        onChanged(sequence?.toString().orEmpty())
    }
    override fun afterTextChanged(editable: Editable?) = Unit
}
