package com.sysafen.ezteditor;

import com.sysafen.ezteditor.feature.convert.ConvertViewModel;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.sync.MutexImpl;
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl;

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
        // Any selector other than 0 to 3 takes the last branch. The receiver and arguments are
        // cast without checks, so a wrong type throws ClassCastException when invoked.
        switch (selector) {
            case 0:
                return VdReflowOcr.reportRecognitionProgress(
                        (Function2) receiver, (Integer) a0, (Integer) a1, (Integer) a2);
            case 1:
                return ConvertViewModel.updateOcrProgress(
                        (ConvertViewModel) receiver, (Integer) a0, (Integer) a1, (Integer) a2);
            case 2:
                return CancellableContinuationImpl.a((Function1) receiver, (Throwable) a0, a1, (CoroutineContext) a2);
            case 3:
                return MutexImpl.c((MutexImpl) receiver, (SelectInstance) a0, a1, a2);
            default:
                return SemaphoreAndMutexImpl.a(
                        (SemaphoreAndMutexImpl) receiver, (Throwable) a0, (Unit) a1, (CoroutineContext) a2);
        }
    }
}
