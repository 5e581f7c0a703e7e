/*
 * Opens an autosaved document, joining the stored name and extension with a dot to form the file
 * name.
 */
package com.sysafen.ezteditor.feature.editor

import android.app.Application
import com.sysafen.ezteditor.core.engine.EditorSession

internal fun EditorViewModel.openAutosaveSession(bytes: ByteArray, name: String, ext: String, password: String?) =
    EditorSession.open(getApplication<Application>(), bytes, "$name.$ext", password)
