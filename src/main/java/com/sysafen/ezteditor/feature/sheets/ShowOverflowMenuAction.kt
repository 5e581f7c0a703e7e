/*
 * Function object that asks the sheets fragment to show its overflow menu.
 */
package com.sysafen.ezteditor.feature.sheets

class ShowOverflowMenuAction(private val fragment: SheetsFragment) : () -> Unit {
    override fun invoke() {
        fragment.showOverflowMenu()
    }
}
