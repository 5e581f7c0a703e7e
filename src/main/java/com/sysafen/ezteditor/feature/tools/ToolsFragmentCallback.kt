package com.sysafen.ezteditor.feature.tools

import kotlin.jvm.internal.Ref

/**
 * Forwards a category change (kind 0) or a query change (any other kind) to [ToolsFragment].
 */
class ToolsFragmentCallback(
    private val fragment: ToolsFragment,
    private val holder: Ref.ObjectRef<*>,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        // The cast throws if the argument type doesn't match kind; kind 0 needs a ToolCategory.
        0 -> ToolsFragment.onCategoryChanged(fragment, holder, value as ToolCategory)
        else -> ToolsFragment.onQueryChanged(fragment, holder, value as String)
    }
}
