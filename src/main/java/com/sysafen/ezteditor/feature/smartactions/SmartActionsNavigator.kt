package com.sysafen.ezteditor.feature.smartactions

/**
 * Implemented by the activity hosting an editor, which hands a smart action's output file to a
 * viewer or to the share sheet.
 */
interface SmartActionsNavigator {
    fun shareSmartActionOutput(output: SmartActionOutput)

    fun openSmartActionOutput(output: SmartActionOutput)
}
