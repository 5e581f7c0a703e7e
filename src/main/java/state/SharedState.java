package state;

/**
 * The search match currently highlighted in the PDF viewer: the query it was found for and the
 * page it lies on. One instance is shared by the viewer's pages; it is dropped (set to null) when
 * the query text changes, when a search finds nothing, or when another page becomes active, and
 * the page views are then rebound so the stale highlight disappears.
 */
public final class SharedState {

    /** The highlighted match, or null when there is none. */
    public static SharedState current;

    /** The query text the match was found for. */
    public String query;
    /** The index of the page the match lies on. */
    public int pageIndex;
}
