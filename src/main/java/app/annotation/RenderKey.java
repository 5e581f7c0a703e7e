package app.annotation;

/**
 * Which render of a page view is on screen and which one was asked for last, each as page index
 * and render serial. A finished render counts only when it is still the one requested, so work
 * for an older page or serial is told apart. -1 and Long.MIN_VALUE mean "none".
 */
public final class RenderKey {
    /** Page whose render is shown; -1 for none. */
    public int shownPage;
    /** Serial of the render shown; Long.MIN_VALUE for none. */
    public long shownSerial;
    /** Page of the render asked for last; -1 for none. */
    public int requestedPage;
    /** Serial of the render asked for last; Long.MIN_VALUE for none. */
    public long requestedSerial;
}
