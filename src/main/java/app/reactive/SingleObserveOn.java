/*
 * Receives a Single's result on the source's thread, stores it and hands its delivery to the
 * scheduler. The atomic reference first holds the upstream handle and is then replaced by the
 * scheduled task's handle, so dispose cancels whichever stage is current. Downstream sees this
 * object as its disposable, passed on the first onSubscribe only.
 */
package app.reactive;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleObserveOn extends AtomicReference implements SingleObserver, Disposable, Runnable {
    public Object value;
    /**
     * Checked first in run, so a stored error wins over value.
     */
    public Throwable error;
    public final SingleObserver downstream;
    public final Scheduler scheduler;

    public SingleObserveOn(SingleObserver actual, Scheduler scheduler) {
        this.downstream = actual;
        this.scheduler = scheduler;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (DisposableHelper.setOnce(this, d)) {
            this.downstream.onSubscribe(this);
        }
    }

    @Override
    public void onSuccess(Object t) {
        // The value is stored before scheduleDirect, so run can read it once it executes.
        this.value = t;
        DisposableHelper.replace(this, this.scheduler.scheduleDirect(this));
    }

    @Override
    public void onError(Throwable e) {
        this.error = e;
        DisposableHelper.replace(this, this.scheduler.scheduleDirect(this));
    }

    // Delivers the stored result on the scheduler's thread.
    @Override
    public void run() {
        Throwable ex = this.error;
        if (ex != null) {
            this.downstream.onError(ex);
        } else {
            this.downstream.onSuccess(this.value);
        }
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    /** Whether dispose was called or the upstream handle was disposed. */
    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed((Disposable) get());
    }
}
