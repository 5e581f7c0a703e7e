package app.layers;

/**
 * What the layers panel ({@link LayersPanel}) reports to: the layers controller. It declares
 * nothing; the panel's row and drag handlers check that one is attached and then drive the
 * controller directly.
 */
public interface LayersPanelListener {
}
