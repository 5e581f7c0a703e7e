package stamp;

/**
 * The owner of the comment tool's stamp picker (CommentSheet's stamp constructor): the comment
 * tool the picked stamp is armed for. ClickDispatcher (kind 13) arms the picked stamp through
 * {@link #tool}'s host; the placement callback (androidx.lifecycle.a0_2 kind 11) then clears the
 * tool's active stamp button.
 */
public final class StampTarget {
    /** The app.comment.CommentTool that opened the picker. */
    public final Object tool;

    public StampTarget(Object tool) {
        this.tool = tool;
    }
}
