package model;

/**
 * A change to one form field's properties, as sent to the PDF core in a single call.
 * {@link #changeMask} says which properties change (0: nothing, the update is skipped); the field
 * is found by its full name, or by its short name when that is empty.
 */
public final class FieldPropertyUpdate {

    /** Zero-based page of the field's widget. */
    public int pageIndex;
    /** Bit set of the properties to change. */
    public int changeMask;
    /** The field flags to set (read-only, required, multiline ...). */
    public int flags;
    /** Fully qualified field name, e.g. "form.address.city". */
    public String fullName = "";
    /** The field's own (partial) name. */
    public String name = "";
    public String value = "";
    public String defaultValue = "";
    /** Choices of a list or combo box; empty for other fields. */
    public String[] options = new String[0];
}
