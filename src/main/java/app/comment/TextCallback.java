/*
 * Receives the contents text produced by an annotation text edit request.
 */
package app.comment;

public interface TextCallback {
    void onTextResult(String contents);
}
