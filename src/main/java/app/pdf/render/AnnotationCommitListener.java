package app.pdf.render;

/**
 * Runs when a shape or ink stroke drawn on a page was committed as an annotation, so the viewer
 * refreshes its undo state and chrome.
 */
public interface AnnotationCommitListener extends Runnable {
}
