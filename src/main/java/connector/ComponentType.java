package connector;

/** The type a {@link TypedComponent} is registered under in the component registry. */
public interface ComponentType {
}
