package functions;

/**
 * Maps one value to another, for a pipeline that takes its steps as objects (for example
 * unwrapping a holder to the payload it carries).
 */
public interface Transform {

    /** The value {@code input} maps to. */
    Object apply(Object input);
}
