package app.formtools;

/**
 * The form tool the PDF reader's forms mode runs: filling the form in, or placing a new field of
 * one kind (the ordinal picks the field tool: 1 text ... 5 signature).
 */
public enum FormToolKind {
    FILL,
    TEXT,
    CHECKBOX,
    RADIO,
    DROPDOWN,
    SIGNATURE
}
