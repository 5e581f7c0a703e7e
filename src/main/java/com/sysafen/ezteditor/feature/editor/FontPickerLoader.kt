package com.sysafen.ezteditor.feature.editor

import android.view.View
import android.widget.TextView
import com.sysafen.ezteditor.core.common.FontCatalog
import com.sysafen.ezteditor.core.engine.SystemFontRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest

/**
 * Follows the system font state: shows the loading view while scanning and
 * submits the merged font catalog to the adapter.
 */
suspend fun loadFonts(loading: TextView, adapterRef: Ref.ObjectRef<Any>) {
    // collectLatest cancels unfinished handling of an older state, so the newest emitted font
    // state wins.
    SystemFontRepository.state.collectLatest { fontState ->
        loading.visibility = if (fontState.scanning) View.VISIBLE else View.GONE
        // Visibility is already updated before this throws for an unassigned adapter; every
        // emission resubmits the whole merged catalog.
        val adapter = adapterRef.element
            ?: throw UninitializedPropertyAccessException("lateinit property adapter has not been initialized")
        (adapter as EditorSheets.FontAdapter).submit(FontCatalog.mergeSystem(fontState.fonts))
    }
}
