/*
 * Callback for edit outcomes; both filter hooks default to false, so an implementer needs only
 * onFontRejected.
 */
package app.editor;

import blocks.TextBlock;

public interface EditCallback {
    default boolean shouldIgnore(String arg0, TextBlock arg1, boolean arg2) {
        return false;
    }
    default boolean isIgnorable(String arg0) {
        return false;
    }
    void onFontRejected(String reason, TextBlock block, boolean success);
}
