package app.history;

import app.pdf.model.PdfAnnot;

/**
 * An annotation together with a name. Immutable.
 */
public final class NamedItem
{
    public final                        String name;
    public final                        PdfAnnot target;

    /**
     * Neither field is checked for null.
     */
    public NamedItem (String name, PdfAnnot target)
    {
        this.name   = name;
        this.target = target;
    }
}
