/*
 * Unchecked IllegalStateException subtype for viewer errors, carrying only a message.
 */
package app.pdf.render;

public final class ViewerStateException extends IllegalStateException {
    public ViewerStateException(String message) {
        super(message);
    }
}
