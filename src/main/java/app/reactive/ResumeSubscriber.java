/*
 * Subscribes a Single from whatever thread runs it and passes its result straight to the
 * downstream observer. run subscribes source with this object; onSubscribe then keeps the upstream
 * handle in the atomic reference, set once only. task holds the scheduled run, so dispose cancels
 * both a pending subscription and a live one. isDisposed looks only at the upstream handle.
 */
package app.reactive;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicReference;

public final class ResumeSubscriber extends AtomicReference implements SingleObserver, Disposable, Runnable {
    public final SingleObserver downstream;
    public final Single source;
    /**
     * Filled by SingleOperator with the handle returned by scheduleDirect.
     */
    public final SequentialDisposable task;

    public ResumeSubscriber(SingleObserver actual, Single source) {
        this.downstream = actual;
        this.source = source;
        this.task = new SequentialDisposable();
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public void onSuccess(Object t) {
        this.downstream.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        this.downstream.onError(e);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
        DisposableHelper.dispose(this.task);
    }

    @Override
    public void run() {
        this.source.subscribe(this);
    }

    /** Whether dispose was called or the upstream handle was disposed. */
    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed((Disposable) get());
    }
}
