package callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity;

/**
 * Runs when the remote config of an "open with" launch has been fetched (successfully or not):
 * the ad settings are as fresh as they will get, so the screen goes on to its entry ad and the
 * file.
 */
public final class HideLoadingRunnable implements OnCompleteListener {
    public final HandleFileActivity activity;

    public HideLoadingRunnable(HandleFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.proceedToNext();
    }
}
