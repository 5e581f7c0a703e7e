package components;

/**
 * Where a component factory gets what the component it builds depends on (a Context, an
 * executor, another component), looked up by type.
 */
public interface ComponentContainer {

    /** The registered instance of {@code type}. */
    <T> T get(Class<T> type);
}
