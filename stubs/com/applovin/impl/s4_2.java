// Stand-in for an AppLovin SDK internal (com.applovin.impl.s4_2, obfuscated), which is not rebuilt here: a pending SDK task.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

import java.util.concurrent.Executor;

public final class s4_2 {
    /** A listener of the task's result. */
    public interface b_2 {
    }

    /** Adds a result listener run on executor; the task never completes. */
    public static void e(s4_2 task, Executor executor, b_2 listener) {
    }
}
