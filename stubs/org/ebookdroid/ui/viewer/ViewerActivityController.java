// Stand-in for the EBookDroid viewer engine (org.ebookdroid.ui.viewer), which no registry serves.
package org.ebookdroid.ui.viewer;

import android.app.Activity;

/** Controls a viewer screen; here only closing it. */
public class ViewerActivityController {
    private final Activity activity;

    public ViewerActivityController(Activity activity) {
        this.activity = activity;
    }

    /** Closes the viewer screen, then runs the action (if any). */
    public void closeActivityFinal(Runnable afterClose) {
        activity.finish();
        if (afterClose != null) afterClose.run();
    }
}
