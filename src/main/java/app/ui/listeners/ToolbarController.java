package app.ui.listeners;

/**
 * Who the contextual toolbar ({@code ContextToolbarView}) reports its action taps to: the viewer's
 * chrome controller, {@code app.dispatch.PdfController}, which {@link MultiClickListener} kind 0
 * casts it back to (inspect, layers, or an edit action applied to the direct editor).
 */
public interface ToolbarController {
}
