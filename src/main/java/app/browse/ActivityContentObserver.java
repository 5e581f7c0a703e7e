package app.browse;

import android.database.ContentObserver;
import android.os.Handler;

import com.synedor.documentreader.wordoffice.MainActivity;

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
    }
}
