// Stand-in for Glide's FirstFrameWaiter draw listener (package-private in Glide): the view it
// watches and the waiter's state; only what app.tasks2.TaskRunnable (kind 15) reads.
package drawing;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashSet;
import java.util.Set;

public final class DrawOnceListener implements ViewTreeObserver.OnDrawListener {
    /** The waiter's state: whether the first frame was drawn, and the activities still waiting. */
    public static final class State {
        public volatile boolean done;
        public final Set<Activity> pending = new HashSet<>();
    }

    public final View view;
    public final State state;

    public DrawOnceListener(View view, State state) {
        this.view = view;
        this.state = state;
    }

    /** Glide's listener posts the unblocking task from here; the stand-in draws nothing itself. */
    @Override
    public void onDraw() {
    }
}
