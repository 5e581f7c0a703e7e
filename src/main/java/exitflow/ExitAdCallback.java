package exitflow;

import ads2.AdLoadedCallback;
import androidx.lifecycle.h1_2;
import com.sysafen.ezteditor.core.common.DocumentAnalytics;

/**
 * End of the exit interstitial that a reader shows when the user leaves it (h1_2.s(), the reader's
 * exit coordinator): logs the exit as done and then runs what the reader asked for on leaving,
 * usually its finish().
 */
public final class ExitAdCallback implements AdLoadedCallback {
    /** The reader's exit coordinator: b is the reader name, c the file type. */
    public final h1_2 coordinator;
    /** Where the app goes next ("home", or the screen the reader was opened from). */
    public final String route;
    /** "internal" or "external_handle". */
    public final String source;
    /** Whether an exit ad was ready when the exit was requested. */
    public final boolean adAvailable;
    /** Run once the ad flow is over; may be null. */
    public final Runnable then;

    public ExitAdCallback(h1_2 coordinator, String route, String source, boolean adAvailable, Runnable then) {
        this.coordinator = coordinator;
        this.route = route;
        this.source = source;
        this.adAvailable = adAvailable;
        this.then = then;
    }

    @Override
    public void onComplete() {
        DocumentAnalytics.readerExit((String) coordinator.b, (String) coordinator.c, source, "completed",
                adAvailable ? "available" : "unavailable", route);
        if (then != null) {
            then.run();
        }
    }
}
