/*
 * Turns an ObservableSource into a Single: each subscription wraps the SingleObserver in a new
 * SingleElementObserver and subscribes it to the source, so success needs exactly one emitted
 * item.
 */
package vision.text;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

public final class SingleSourceAdapter extends Single {
    public final ObservableSource source;

    @Override
    public final void subscribeActual(SingleObserver observer) {
        SingleElementObserver singleElementObserver = new SingleElementObserver(observer);
        this.source.subscribe(singleElementObserver);
    }

    public SingleSourceAdapter(ObservableSource source) {
        this.source = source;
    }
}
