package path;

/**
 * The path part of a page's ink handler (ui.touch.InkTouchHandler.pathBuilder), made once per
 * page view with its {@link #kind}; the page overlay draws what it holds.
 */
public final class PathBuilder {
    /** The variant the handler asked for (1 for the ink handler). */
    public final int kind;

    public PathBuilder(int kind) {
        this.kind = kind;
    }
}
