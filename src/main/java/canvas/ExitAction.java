package canvas;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.h1_2;
import com.sysafen.ezteditor.core.common.DocumentAnalytics;

/**
 * What leaving a reader does when the document came from another app (h1_2.s(), kind 17): the
 * exit is logged and the app's home screen is opened in place of the reader, since there is no
 * screen of this app behind it to go back to.
 */
public final class ExitAction implements Runnable {
    /** The home screen; named rather than referenced so that the reader does not load it early. */
    public static final String HOME_ACTIVITY = "com.synedor.documentreader.wordoffice.MainActivity";

    /** The reader's exit coordinator: a is the activity, b the reader name, c the file type. */
    public final h1_2 coordinator;
    public final String route;
    public final String source;
    /** Which exit this is; 17 is the exit to home after the handle interstitial. */
    public final int kind;

    public ExitAction(h1_2 coordinator, String route, String source, int kind) {
        this.coordinator = coordinator;
        this.route = route;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 17: {
                Activity activity = (Activity) coordinator.a;
                DocumentAnalytics.readerExit((String) coordinator.b, (String) coordinator.c, source, "completed",
                        "load_requested", route);
                Intent home = new Intent().setClassName(activity, HOME_ACTIVITY)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(home);
                activity.finish();
                break;
            }
            default:
                break;
        }
    }
}
