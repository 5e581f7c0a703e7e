package app.comment;

/**
 * What the comment tool bar ({@link AnnotationToolbar}) reports to: the comment tool
 * ({@link CommentTool}). It declares nothing; the bar's click handler checks that one is attached
 * and then drives the tool directly.
 */
public interface CommentToolbarListener {
}
