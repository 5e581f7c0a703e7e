package components;

/**
 * Builds one component of the registry when it is first needed, from the dependencies that
 * {@code container} supplies. Factories are told apart by the kind they were made with.
 */
public interface ComponentFactory {

    /** Makes the component. */
    Object create(ComponentContainer container);
}
