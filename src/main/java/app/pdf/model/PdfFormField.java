/*
 * Form field record whose index, name and type are fixed while value, options and limits are
 * filled in afterwards.
 */
package app.pdf.model;

/** Form field descriptor. */
public final class PdfFormField {

    public final int index;
    public final String name;
    public final String type;
    public int flags;
    public String value = "";
    public String defaultValue = "";
    public String[] options = new String[0];
    public int maxLength;

    public PdfFormField(int index, String name, String type) {
        this.index = index;
        this.name = name;
        // Null type becomes empty; name is stored as is.
        this.type = type != null ? type : "";
    }
}
