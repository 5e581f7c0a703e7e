/*
 * Opens document bytes under the given name unchanged, unlike the autosave path, which appends an
 * extension.
 */
package com.sysafen.ezteditor.feature.editor

import android.app.Application
import com.sysafen.ezteditor.core.engine.EditorSession

internal fun EditorViewModel.openUriSession(bytes: ByteArray, name: String, password: String?) =
    EditorSession.open(getApplication<Application>(), bytes, name, password)
