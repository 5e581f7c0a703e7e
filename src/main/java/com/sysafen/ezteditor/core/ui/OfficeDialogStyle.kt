package com.sysafen.ezteditor.core.ui

import android.view.View
import functions.Action

// The row clicks of the office choice dialogs (a single-choice list and the reader's choice
// list), as steps the Java click table (ActionClickListener, modes 2 and 3) runs by the names of
// the dialogs they belong to. Each row holds the [Action] that applies its choice.

/** A single-choice dialog's row was tapped: its choice's action runs. */
@JvmName("showSingleChoiceDialog")
fun onSingleChoiceRowClick(action: Action, v: View) {
    action.invoke()
}

/** A reader-choice dialog's row was tapped: its choice's action runs. */
@JvmName("showReaderChoiceDialog")
fun onReaderChoiceRowClick(action: Action, v: View) {
    action.invoke()
}
