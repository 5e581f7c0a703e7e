package vision.text;

import reactive.AdLoadedCallback;
import io.reactivex.rxjava3.core.Single;
import reactive.NativeAdLoadHandle;

/**
 * Every subscriber gets its own SingleElementObserver, so state is never shared across
 * subscriptions.
 */
public final class SingleSourceAdapter extends Single {
    public final AdLoadedCallback source;

    @Override
    public final void subscribeObserver(NativeAdLoadHandle observer) {
        SingleElementObserver singleElementObserver = new SingleElementObserver(observer);
        this.source.subscribe(singleElementObserver);
    }

    public SingleSourceAdapter(AdLoadedCallback source) {
        this.source = source;
    }
}
