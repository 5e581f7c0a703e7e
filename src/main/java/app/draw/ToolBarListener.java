package app.draw;

/**
 * What the ink tool bar ({@link AnnotationToolBar}) reports to: the ink tool's controller
 * ({@link InkToolController}). It declares nothing; the bar's click handler checks that one is
 * attached and then drives the controller directly.
 */
public interface ToolBarListener {
}
