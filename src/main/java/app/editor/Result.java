/*
 * Holds a value together with an error; success means only that the error is null.
 */
package app.editor;

public final class Result {
    public final Object value;
    public final Throwable error;

    public Result(Object value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public final boolean isSuccess() {
        return error == null;
    }
}
