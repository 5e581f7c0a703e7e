/*
 * Enumerates the annotation tools; AnnotationToolbar tags each tool button with one of these
 * constants.
 */
package app.comment;

public enum AnnotationTool {
    COMMENTS,
    NOTE,
    STAMP
}
