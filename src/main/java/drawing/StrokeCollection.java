package drawing;

import java.util.function.Supplier;

/**
 * The component OptionalModuleHelper's factory (default variant) builds. It holds the stroke
 * component only as a deferred lookup, so the stroke is made when first needed and may be
 * registered after this component.
 */
public final class StrokeCollection {
    private final Supplier<Stroke> strokes;

    public StrokeCollection(Supplier<Stroke> strokes) {
        this.strokes = strokes;
    }

    /** The stroke component, looked up now. */
    public Stroke stroke() {
        return strokes.get();
    }
}
