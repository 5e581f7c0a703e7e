package app.editor;

/** A task body that returns a result. */
public interface ResultSupplier {
    /**
     * Returns the task's result; it may be any object.
     */
    Object run();
}
