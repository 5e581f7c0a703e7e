package drawing;

/** One stroke component, looked up lazily by {@link StrokeCollection}. */
public interface Stroke {
}
