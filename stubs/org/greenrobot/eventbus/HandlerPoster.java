// Stands in for org.greenrobot.eventbus.HandlerPoster of the EventBus Android library
// (org.greenrobot:eventbus, an .aar not in the offline Maven cache; only eventbus-java is).
package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;

/** Delivers ThreadMode.MAIN events on the main looper, one message per event. */
public class HandlerPoster implements Poster {

    private final EventBus eventBus;
    private final Handler handler;

    public HandlerPoster(EventBus eventBus, Looper looper) {
        this.eventBus = eventBus;
        this.handler = new Handler(looper);
    }

    @Override
    public void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
        handler.post(() -> eventBus.invokeSubscriber(pendingPost));
    }
}
