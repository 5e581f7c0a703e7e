package app.render2;

/**
 * A page view whose overlays (search hits, links, selection, ink, form frames, magnifier) are
 * drawn above its page image by an overlay view in its draw pass.
 */
public interface OverlayRenderer {
}
