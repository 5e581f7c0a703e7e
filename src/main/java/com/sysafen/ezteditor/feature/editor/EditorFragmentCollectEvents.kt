/*
 * Passes each view-model event to handleEvent in order, one at a time.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.collectEvents() = viewModel.events.collect { event -> handleEvent(event) }
