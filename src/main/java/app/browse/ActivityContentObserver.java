package app.browse;

import android.database.ContentObserver;
import android.os.Handler;

import com.synedor.documentreader.wordoffice.MainActivity;

import app.util3.ViewUtils;
import document.NewDocumentRecord;
import document.scanner.util.ScannerUtils;

public final class ActivityContentObserver extends ContentObserver {

    public final MainActivity activity;

    public ActivityContentObserver(MainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Every change, including ones the observer caused itself, schedules a sync; selfChange is
        // not passed on.
        activity.syncDocuments(0L, false);
        // A change may be a document that just arrived: each one the new-document monitor has
        // not reported yet gets its notification.
        for (NewDocumentRecord document : ScannerUtils.scanNewDocuments(activity)) {
            ViewUtils.Companion.showNewDocumentNotification(activity, document);
        }
    }
}
