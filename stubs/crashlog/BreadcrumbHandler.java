// Stands in for Firebase Crashlytics' breadcrumb handler and the core it writes through
// (CrashlyticsCore.log), under the names the app's copy (app.bridge.TaggedHolder) uses. Crashlytics
// sends its log with crash reports; here the lines stay in memory and nothing is sent.
package crashlog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/** Takes breadcrumbs into the crash log of {@link #controller}. */
public final class BreadcrumbHandler {

    /** The crash reporter core: its start time and the worker that writes its log. */
    public static final class Core {
        /** When the reporter started (System.currentTimeMillis); log lines are timed from it. */
        public final long startTime;
        /** The reporter's workers. */
        public final Workers workers;
        /** The log lines written so far, oldest first. */
        public final List<String> log = new ArrayList<>();

        public Core(long startTime, Workers workers) {
            this.startTime = startTime;
            this.workers = workers;
        }
    }

    /** The reporter's serial workers. */
    public static final class Workers {
        /** Writes to the crash log, one task after another. */
        public final ExecutorService diskWrite;

        public Workers(ExecutorService diskWrite) {
            this.diskWrite = diskWrite;
        }
    }

    /** The core whose log the breadcrumbs go to. */
    public final Core controller;

    public BreadcrumbHandler(Core controller) {
        this.controller = controller;
    }
}
