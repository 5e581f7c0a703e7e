package stamp;

/**
 * The owner of the comment tool's stamp sheet: the sheet keeps it as its owner, and when a stamp
 * is picked ClickDispatcher (kind 13) arms the stamp on {@link #tool}; once the stamp is placed
 * androidx.lifecycle.a0_2 (kind 11) clears the tool's active state through it.
 */
public final class StampTarget {
    /** The comment tool that opened the stamp sheet (a CommentTool). */
    public final Object tool;

    public StampTarget(Object tool) {
        this.tool = tool;
    }
}
