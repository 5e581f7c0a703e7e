package callbacks;

import app.browse.AdsInitListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity;

/**
 * Runs when the remote config of an "open with" launch has been fetched (successfully or not):
 * the ad settings are as fresh as they will get, so ad mediation is started; its listener's
 * external-file branch loads the banner and the entry ad, whose callback takes the screen on to
 * the file.
 */
public final class HideLoadingRunnable implements OnCompleteListener {
    public final HandleFileActivity activity;

    public HideLoadingRunnable(HandleFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        MobileAds.initialize(activity, new AdsInitListener(activity, 1));
    }
}
