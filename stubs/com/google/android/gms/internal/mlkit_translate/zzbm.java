// Stands in for ML Kit translate's internal executors (com.google.android.gms.internal.mlkit_translate.zzbm).
package com.google.android.gms.internal.mlkit_translate;

import java.util.concurrent.Executor;

import mlthreads.MlThreads;

/** The executor the model-loading continuations run on. */
public final class zzbm {
    private zzbm() {
    }

    /** Runs each command on the ML thread ({@link MlThreads}), in the order they were given. */
    public static Executor zza() {
        return command -> MlThreads.getInstance().handler.post(command);
    }
}
