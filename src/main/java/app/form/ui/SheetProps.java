package app.form.ui;

/**
 * What the form-field properties sheet ({@link PropertiesSheet}) starts from: the field's current
 * name, label, value, choice options and flags, and which of the optional rows the field's type
 * shows. The sheet builds every row from these values and only hides the rows whose show flag is
 * false, so a hidden row still carries its starting value.
 */
public final class SheetProps {
    /** Field name (the PDF /T key); the first text row. */
    public String name = "";
    /** Field label shown to the user (the PDF /TU key). */
    public String label = "";
    /** Current value of a text field. */
    public String value = "";
    /** Choice options of a list or combo box, one a line. */
    public String options = "";
    /** Checked state of a check box or radio button. */
    public boolean checked;
    /** Required flag (PDF field flag bit 2). */
    public boolean required;
    /** Read-only flag (PDF field flag bit 1). */
    public boolean readOnly;
    /** Multiline flag of a text field (PDF field flag 0x1000); also makes the value row multi-line. */
    public boolean multiline;
    /** Whether the value row shows (text fields). */
    public boolean showValue;
    /** Whether the options row shows (choice fields). */
    public boolean showOptions;
    /** Whether the checked box shows (check boxes and radio buttons). */
    public boolean showChecked;
    /** Whether the multiline box shows (text fields). */
    public boolean showMultiline;
}
