package stamp;

/**
 * Whom the comment tool's stamp picker (the stamp layout of app.comment.CommentSheet) works for:
 * a tapped stamp is armed for placement on {@link #tool}'s viewer, and once it is placed the
 * tool's toolbar drops the stamp tool again.
 */
public final class StampTarget {
    /** The CommentTool that opened the picker. */
    public final Object tool;

    public StampTarget(Object tool) {
        this.tool = tool;
    }
}
