// Stand-in for Firebase Cloud Messaging's WakeLockHolder: the real one releases the wake lock it
// took for a wakeful intent. No wake lock is taken here, so there is none to release. Only the
// member app.ads2.MultiCallback calls is kept.
package services;

import android.content.Intent;

public final class BackupDatabaseService {
    private BackupDatabaseService() {
    }

    /** Marks the wakeful [intent] as handled. */
    public static void completeIntent(Intent intent) {
    }
}
