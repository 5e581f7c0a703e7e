// Stand-in for Firebase Cloud Messaging's internal bind request (WithinAppServiceConnection's
// BindRequest): a message handed to the in-app messaging service, finished through its task.
// Only the member app.ads2.MultiCallback calls is kept.
package services;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class PendingRequest {
    /** Completed (with null) once the service has handled the request. */
    public final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
}
