/*
 * The timeout work touches the activity, which is why kind 0 does nothing but schedule a kind 1
 * copy with runOnUiThread.
 */
package app.browse;

import android.util.Log;

import com.synedor.documentreader.wordoffice.SplashActivity;

/** Kind 0 posts the timeout to the UI thread; other kinds handle the timeout there. */
public final class SplashTimeoutRunnable implements Runnable {

    public final int kind;
    public final SplashActivity activity;

    public SplashTimeoutRunnable(SplashActivity splashActivity, int kind) {
        this.kind = kind;
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final SplashActivity splash = activity;
                splash.runOnUiThread(new SplashTimeoutRunnable(splash, 1));
                return;
            }
            default: {
                SplashActivity splashActivity = activity;
                Log.e("SplashScreen", " TimeOut Called ");
                // navigationDone is set before the finishing check, so it is true even when the
                // activity is closing and no navigation follows.
                splashActivity.navigationDone = true;
                // A finishing or destroyed activity gets no navigateToNext call.
                if (splashActivity.isFinishing() || splashActivity.isDestroyed()) return;
                Log.e("SplashScreen", " Next Activity");
                splashActivity.navigateToNext();
            }
        }
    }
}
