/*
 * Adapts an RxJava Observer stream to a SingleObserver by storing the first item, failing
 * downstream if a second arrives, and on completion delivering the stored item or a
 * NoSuchElementException when none came. The done flag lets the first terminal signal win, and
 * errors arriving after it go to RxJavaPlugins.onError. onSubscribe has to run before the other
 * calls, since dispose, isDisposed and the second-item path all use upstream.
 */
package vision.text;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.ProtocolViolationException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.NoSuchElementException;

public final class SingleElementObserver implements Observer, Disposable {
    public boolean done;
    public final SingleObserver downstream;
    public Disposable upstream;
    public Object value;

    @Override
    public final void onNext(Object obj) {
        if (!this.done) {
            // A second item disposes upstream before erroring, so the source stops pushing items.
            if (this.value != null) {
                this.done = true;
                this.upstream.dispose();
                this.downstream.onError(new IllegalArgumentException("Sequence contains more than one element!"));
                return;
            }
            this.value = obj;
        }
    }

    @Override
    public final void dispose() {
        this.upstream.dispose();
    }

    @Override
    public final boolean isDisposed() {
        return this.upstream.isDisposed();
    }

    @Override
    public final void onComplete() {
        if (this.done) {
            return;
        }
        this.done = true;
        Object obj = this.value;
        // Clearing value before signaling means this observer no longer holds the item.
        this.value = null;
        SingleObserver observer = this.downstream;
        if (obj != null) {
            observer.onSuccess(obj);
        } else {
            observer.onError(new NoSuchElementException());
        }
    }

    @Override
    public final void onError(Throwable th) {
        if (this.done) {
            RxJavaPlugins.onError(th);
            return;
        }
        this.done = true;
        this.downstream.onError(th);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // A second subscription is disposed and reported as a protocol violation instead of
        // replacing the first.
        if (this.upstream != null) {
            disposable.dispose();
            RxJavaPlugins.onError(new ProtocolViolationException("Disposable already set!"));
        } else {
            this.upstream = disposable;
            this.downstream.onSubscribe(this);
        }
    }

    public SingleElementObserver(SingleObserver downstream) {
        this.downstream = downstream;
    }
}
