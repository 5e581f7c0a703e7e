/*
 * A callback that casts its receiver to SheetsFragment and calls startFormulaFromFx.
 */
package com.sysafen.ezteditor.feature.sheets

internal class StartFormulaFromFxReference(private val receiver: Any?) : () -> Unit {
    override fun invoke() {
        (receiver as SheetsFragment).startFormulaFromFx()
    }
}
