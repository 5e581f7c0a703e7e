// Stand-in for Firebase Messaging's bind request (WithinAppServiceConnection.BindRequest): one
// intent handed to the messaging service, completed when the service finishes or times out.
// The Firebase service is not part of this build, so nothing creates one here.
package app.analytics;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

/** One intent sent to the in-app messaging service and the task that ends when it is done. */
public final class ServiceWatchdog {
    /** The intent the service was asked to process; its action is named in the timeout log. */
    public final Intent intent;
    /** Completed (with null) when the service finishes the intent or takes too long. */
    public final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();

    public ServiceWatchdog(Intent intent) {
        this.intent = intent;
    }
}
