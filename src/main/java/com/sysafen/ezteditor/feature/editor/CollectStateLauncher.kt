package com.sysafen.ezteditor.feature.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches all state collect jobs in the given scope. */
class CollectStateLauncher(private val fragment: EditorFragment) {

    /**
     * Each collector runs in its own coroutine, so one that suspends indefinitely never blocks the
     * others. All of them stop together when the scope is cancelled, and none runs before
     * launchAll is called.
     */
    fun launchAll(scope: CoroutineScope) {
        scope.launch { CollectState1(fragment).collect() }
        scope.launch { CollectState2(fragment).collect() }
        scope.launch { CollectState3(fragment).collect() }
        scope.launch { CollectState4(fragment).collect() }
        scope.launch { CollectState5(fragment).collect() }
        scope.launch { CollectState6(fragment).collect() }
        scope.launch { GenerationCollectJob(fragment).collect() }
        scope.launch { CaretRectCollectJob(fragment).collect() }
        scope.launch { SelectionRectsCollectJob(fragment).collect() }
        scope.launch { CollectState10(fragment).collect() }
        scope.launch { CollectState11(fragment).collect() }
        scope.launch { CollectState12(fragment).collect() }
        scope.launch { CollectState13(fragment).collect() }
        scope.launch { CollectState14(fragment).collect() }
        scope.launch { CollectState15(fragment).collect() }
    }
}
