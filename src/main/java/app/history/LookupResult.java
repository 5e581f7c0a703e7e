package app.history;

import app.pdf.model.PdfWidgetInfo;

/**
 * The result of a widget lookup: a key and the widget's info.
 */
public final class LookupResult
{
    public final                        String key;
    public final                        PdfWidgetInfo group;

    /**
     * ValidateTask reads group without a null check, so a lookup must not return a null group.
     */
    public LookupResult (String key, PdfWidgetInfo group)
    {
        this.key   = key;
        this.group = group;
    }
}
