/*
 * Filters the font adapter on each text change, passing the current search text, or an empty
 * string when it is null.
 */
package com.sysafen.ezteditor.feature.editor

import android.text.Editable
import android.text.TextWatcher
import kotlin.jvm.internal.Ref

/**
 * Filters the font adapter by the typed search text.
 */
class FontFilterWatcher(private val adapterRef: Ref.ObjectRef<Any>) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The shared reference must hold the adapter before any text changes, since an empty one
        // throws.
        val adapter = adapterRef.element
            ?: throw UninitializedPropertyAccessException("lateinit property adapter has not been initialized")
        (adapter as EditorSheets.FontAdapter).filter(s?.toString().orEmpty())
    }
    override fun afterTextChanged(s: Editable?) {}
}
