/*
 * Holds one form field's identity, geometry, text values, choice list and flags as final fields
 * set once in the constructor. The constructor copies the bounds and the choices array, so later
 * changes to the caller's array don't show here. getChoices hands out a further copy, and
 * isSameFieldAs matches two snapshots by object number and generation alone.
 */
package app.forms;

import androidx.annotation.NonNull;

/** Immutable form field snapshot. */
public final class FormField {
    public final int objectNumber;
    public final int generation;
    public final int flags;
    @NonNull
    public final FormFieldBounds bounds;
    @NonNull
    public final String name;
    @NonNull
    public final String value;
    @NonNull
    public final String defaultValue;
    @NonNull
    public final String[] choices;
    public final boolean readOnly;
    public final boolean required;
    public final boolean multiline;
    public final int maxLength;
    public final boolean hidden;

    public FormField(int objectNumber,
            int generation,
            int flags,
            @NonNull FormFieldBounds bounds,
            @NonNull String name,
            @NonNull String value,
            @NonNull String defaultValue,
            @NonNull String[] choices,
            boolean readOnly,
            boolean required,
            boolean multiline,
            int maxLength,
            boolean hidden) {
        this.objectNumber = objectNumber;
        this.generation = generation;
        // A flags value of 0 is stored as 7; every other value is kept unchanged.
        this.flags = flags == 0 ? 7 : flags;
        // Rebuilding through the FormFieldBounds constructor keeps the stored bounds normalized.
        this.bounds = new FormFieldBounds(
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom);
        this.name = name;
        this.value = value;
        this.defaultValue = defaultValue;
        // Cloned so that writes to the caller's array after construction don't reach this
        // snapshot.
        this.choices = choices.clone();
        this.readOnly = readOnly;
        this.required = required;
        this.multiline = multiline;
        this.maxLength = maxLength;
        this.hidden = hidden;
    }

    /**
     * Returns a fresh copy on each call, so callers can't change the stored choices through the
     * result.
     */
    @NonNull
    public final String[] getChoices() {
        return choices.clone();
    }

    /**
     * Two snapshots of one field taken at different times match here even when their values or
     * bounds differ; null gives false.
     */
    public final boolean isSameFieldAs(FormField other) {
        return other != null
                && objectNumber == other.objectNumber
                && generation == other.generation;
    }
}
