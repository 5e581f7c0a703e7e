// Stand-in for Firebase Messaging's EnhancedIntentService, which is not rebuilt here.
package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service that handles intents one task at a time and stops itself when none is left. */
public class IntentTaskService extends Service {
    private int running;
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            lastStartId = startId;
            running++;
        }
        return START_NOT_STICKY;
    }

    /**
     * Handles one intent on the service's worker thread; Firebase Messaging's own handling (message
     * delivery, token refresh) is not in this build, so the intent is dropped.
     */
    public void handleIntent(Intent intent) {
    }

    /** Called when the task for an intent is done; stops the service after the last one. */
    public void finishTask(Intent intent) {
        synchronized (this) {
            running--;
            if (running == 0) {
                stopSelfResult(lastStartId);
            }
        }
    }
}
