// Stand-in for Play Billing's client connection (BillingClientImpl's worker side): it runs the
// client's background tasks. Only what app.util.TypedHolder calls is kept.
package app.billing;

import android.os.Handler;
import android.os.Looper;

public final class BillingConnection {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Runs [task] after [delayMs] milliseconds (at once when 0 or less). */
    public void execute(Runnable task, int delayMs) {
        if (delayMs <= 0) {
            task.run();
        } else {
            handler.postDelayed(task, delayMs);
        }
    }
}
