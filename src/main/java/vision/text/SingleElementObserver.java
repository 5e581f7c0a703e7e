package vision.text;

import disposables.AdStateController;
import io.reactivex.rxjava3.exceptions.ProtocolViolationException;
import hooks.YuvConverter;
import reactive.AdFailedCallback;
import reactive.NativeAdLoadHandle;

import java.util.NoSuchElementException;

/**
 * Reduces a stream to one value: exactly one item gives onSuccess, none gives
 * NoSuchElementException. A second item disposes upstream and errors. A null item counts as none.
 */
public final class SingleElementObserver implements AdFailedCallback, AdStateController {
    public boolean done;
    public final NativeAdLoadHandle downstream;
    public AdStateController upstream;
    public Object value;

    /**
     * After done, items are dropped, so nothing reaches downstream after a terminal signal.
     */
    @Override
    public final void onItem(Object obj) {
        if (!this.done) {
            if (this.value != null) {
                this.done = true;
                this.upstream.dispose();
                this.downstream.onError(new IllegalArgumentException("Sequence contains more than one element!"));
                return;
            }
            this.value = obj;
        }
    }

    /**
     * Needs onSubscribe first; before it upstream is null.
     */
    @Override
    public final void dispose() {
        this.upstream.dispose();
    }

    @Override
    public final void onComplete() {
        if (this.done) {
            return;
        }
        this.done = true;
        Object obj = this.value;
        this.value = null;
        if (obj == null) {
            obj = null;
        }
        NativeAdLoadHandle nativeAdLoadHandle = this.downstream;
        if (obj != null) {
            nativeAdLoadHandle.onSuccess(obj);
        } else {
            nativeAdLoadHandle.onError(new NoSuchElementException());
        }
    }

    /**
     * Errors after a terminal signal go to onUndeliverable instead of downstream.
     */
    @Override
    public final void onError(Throwable th) {
        if (this.done) {
            YuvConverter.onUndeliverable(th);
            return;
        }
        this.done = true;
        this.downstream.onError(th);
    }

    /**
     * Only the first subscription is kept; any later one is disposed and reported as
     * undeliverable.
     */
    @Override
    public final void onSubscribe(AdStateController disposable) {
        if (this.upstream != null) {
            disposable.dispose();
            YuvConverter.onUndeliverable(new ProtocolViolationException("Disposable already set!"));
        } else {
            this.upstream = disposable;
            this.downstream.onSubscribe(this);
        }
    }

    public SingleElementObserver(NativeAdLoadHandle nativeAdLoadHandle) {
        this.downstream = nativeAdLoadHandle;
    }
}
