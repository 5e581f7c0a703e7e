package app.pdf.render2;

/**
 * The listener of an {@link InkCanvas}: told each time the pad's stroke list gains a stroke, so
 * the sign builder can enable its undo, clear and save buttons (kotlinx.coroutines.tasks.a_2 of
 * kind 9 is the one SignBuilderView sets).
 */
public interface StrokeChangeListener {
    /** The pad's {@link InkCanvas#strokes} changed through a touch on the pad. */
    void onStrokesChanged();
}
