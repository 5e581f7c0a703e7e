/*
 * Lists the tool modes a PDF page can be in: viewing, erasing, ink, shapes, markup, redaction,
 * text and image edits, and form fields.
 */
package app.pdf.render;

public enum AnnotationTool {
    View,
    Eraser,
    Ink,
    ShapeSquare,
    ShapeCircle,
    ShapeLine,
    Highlight,
    AreaHighlight,
    TextHighlight,
    Underline,
    StrikeOut,
    RedactText,
    RedactArea,
    RedactEraser,
    CopyText,
    VirtualSignature,
    EditText,
    EditImage,
    FormText,
    FormCheckbox,
    FormRadio,
    FormDropdown,
    FormSignature
}
