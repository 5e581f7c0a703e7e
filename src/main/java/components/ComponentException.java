package components;

/**
 * A component set-up that can't work, such as components depending on each other in a cycle.
 * {@code code} tells the failures apart (17: dependency cycle).
 */
public class ComponentException extends RuntimeException {

    public final int code;

    public ComponentException(String message, int code) {
        super(message);
        this.code = code;
    }
}
