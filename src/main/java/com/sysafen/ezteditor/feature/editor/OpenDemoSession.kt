/*
 * Creates a demo editor session with the view model's application context.
 */
package com.sysafen.ezteditor.feature.editor

import android.app.Application
import com.sysafen.ezteditor.core.engine.EditorSession

internal fun EditorViewModel.openDemoSession() = EditorSession.createDemo(getApplication<Application>())
