/*
 * Callable that forwards each back press to the fragment's editor-back handling.
 */
package com.sysafen.ezteditor.feature.slides

internal class BackPressedAction(private val fragment: SlidesFragment) : () -> Unit {

    override operator fun invoke() {
        fragment.handleEditorBack()
    }
}
