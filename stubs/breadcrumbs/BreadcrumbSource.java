// Stands in for Firebase Crashlytics' BreadcrumbSource, under the name the app's copy
// (app.bridge.TaggedHolder) imports: what feeds breadcrumbs (analytics events) into the crash log.
package breadcrumbs;

import crashlog.BreadcrumbHandler;

/** A source of breadcrumbs for the crash log. */
public interface BreadcrumbSource {
    /** From now on, breadcrumbs go to {@code handler}. */
    void setEventReceiver(BreadcrumbHandler handler);
}
