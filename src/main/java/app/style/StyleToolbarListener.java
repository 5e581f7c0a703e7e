package app.style;

/**
 * What the style tool bar ({@link StyleToolbar}) reports to. It declares nothing; the bar's
 * handlers check that one is attached and then drive the controller behind it directly.
 */
public interface StyleToolbarListener {
}
