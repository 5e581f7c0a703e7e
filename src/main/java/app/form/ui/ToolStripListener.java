package app.form.ui;

/**
 * What a form tool strip ({@link ToolStrip}) reports to: the controller of the strip's tools. It
 * declares nothing; the strip's click handler checks that one is attached and then drives the
 * controller directly.
 */
public interface ToolStripListener {
}
