package source;

/** The component that supplies a {@link connector.TypedComponent}'s value. */
public interface ComponentSource {
}
