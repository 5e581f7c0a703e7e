/*
 * Bundles a form field with its page index, field flags, bounds, visibility and timestamp,
 * swapping a 0 page index or 0 flags for defaults.
 */
package app.forms;

import androidx.annotation.NonNull;

public final class FormFieldOptions {
    public final int pageIndex;
    public final int fieldFlags;
    @NonNull
    public final FormField field;
    @NonNull
    public final FormFieldBounds bounds;
    public final boolean visible;
    public final long timestamp;

    public FormFieldOptions(int pageIndex, int fieldFlags, @NonNull FormField field,
            @NonNull FormFieldBounds bounds, boolean visible, long timestamp) {
        // A page index of 0 is stored as 1, and flags of 0 as 7.
        this.pageIndex = pageIndex == 0 ? 1 : pageIndex;
        this.fieldFlags = fieldFlags == 0 ? 7 : fieldFlags;
        this.field = field;
        this.bounds = bounds;
        this.visible = visible;
        this.timestamp = timestamp;
    }
}
