package callbacks;

import ads2.AdLoadedCallback;

import com.synedor.documentreader.wordoffice.handles.HandleFileActivity;

/**
 * The end of the entry ad of an "open with" launch: whether the ad (kind 0 interstitial, kind 1
 * app-open) was shown and closed, failed or was skipped for a premium user, the file is opened
 * next, once.
 */
public final class AdFailedCallback implements AdLoadedCallback {
    public final HandleFileActivity activity;
    public final int kind;

    public AdFailedCallback(HandleFileActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onComplete() {
        proceed();
    }

    /** No ad was shown (premium, ad removal, or a show failure): the file opens at once. */
    public void onFailed() {
        proceed();
    }

    private void proceed() {
        if (activity.isFinishing() || activity.isDestroyed() || activity.navigated) return;
        activity.navigated = true;
        activity.openFile();
    }
}
