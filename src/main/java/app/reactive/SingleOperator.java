/*
 * Wraps a Single with a scheduler, choosing one of two observers by kind. In kind 0 the source is
 * subscribed at once and SingleObserveOn forwards the downstream's onSubscribe; otherwise a
 * ResumeSubscriber is handed to the scheduler.
 */
package app.reactive;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;

public final class SingleOperator extends Single {
    public final Single source;
    public final Scheduler scheduler;
    public final int kind;

    public SingleOperator(Single source, Scheduler scheduler, int kind) {
        this.kind = kind;
        this.source = source;
        this.scheduler = scheduler;
    }

    // Kind 0 delivers results on the scheduler; any other kind subscribes on it.
    @Override
    public void subscribeActual(SingleObserver observer) {
        switch (kind) {
            case 0:
                SingleObserveOn singleObserveOn = new SingleObserveOn(observer, scheduler);
                source.subscribe(singleObserveOn);
                return;
            default:
                ResumeSubscriber parent = new ResumeSubscriber(observer, source);
                // Downstream gets its disposable before scheduling, so it can dispose before the
                // source is subscribed; the scheduled handle goes into task so that dispose also
                // cancels the pending run.
                observer.onSubscribe(parent);
                Disposable scheduled = scheduler.scheduleDirect(parent);
                SequentialDisposable task = parent.task;
                DisposableHelper.replace(task, scheduled);
                return;
        }
    }
}
