package com.sysafen.ezteditor;

import com.sysafen.ezteditor.feature.convert.ConvertViewModel;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;


/**
 * Routes one Function3 call to a target picked by the selector fixed at construction.
 */
public final class Function3Dispatcher implements Function3 {
    public final int selector;
    public final Object receiver;

    public Function3Dispatcher(Object receiver, int selector) {
        this.selector = selector;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke(Object a0, Object a1, Object a2) {
        // Any selector other than 0 takes the last branch. The receiver and arguments are
        // cast without checks, so a wrong type throws ClassCastException when invoked.
        switch (selector) {
            case 0:
                // VdReflowOcr's progress: only the recognition phase (1) with a known total is passed on.
                if ((Integer) a0 == 1 && (Integer) a2 > 0) ((Function2) receiver).invoke(a1, a2);
                return kotlin.Unit.INSTANCE;
            // Roles 2 to 4 copied kotlinx.coroutines internals (CancellableContinuationImpl,
            // MutexImpl, SemaphoreAndMutexImpl lambdas) that nothing here builds: dropped.
            default:
                ConvertViewModel.updateOcrProgress(
                        (ConvertViewModel) receiver, (Integer) a0, (Integer) a1, (Integer) a2);
                return kotlin.Unit.INSTANCE;
        }
    }
}
