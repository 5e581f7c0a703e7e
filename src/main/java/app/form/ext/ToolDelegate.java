package app.form.ext;

/**
 * What a markup tool panel ({@link ToolPanel}) reports to: the markup tools' controller
 * (app.form.tools.ToolController). It declares nothing; the panel's click handler checks that one
 * is attached and then drives the controller directly.
 */
public interface ToolDelegate {
}
