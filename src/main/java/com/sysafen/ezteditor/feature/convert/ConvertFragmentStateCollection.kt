/*
 * Passes each state the view model emits to render while collection runs.
 */
package com.sysafen.ezteditor.feature.convert

private suspend fun ConvertFragment.collectState() {
    viewModel.state.collect(::render)
}
