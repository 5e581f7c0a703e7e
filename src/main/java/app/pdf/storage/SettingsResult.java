package app.pdf.storage;

/**
 * Hands one object to code that calls back later, the way the constructor used says: the PDF
 * engine's document for the text editor engine, the style controller for its popup toolbar, the
 * save task for the settings cache that writes its file, the document view for the page views'
 * form listener, the archive options or the context for the tasks that read them. {@link #value}
 * holds it; each caller casts it to what it put in.
 */
public final class SettingsResult implements app.style.StyleToolbarListener {
    public Object value;

    /** Empty; the caller sets {@link #value} afterwards (the editor engine's document). */
    public SettingsResult() {
    }

    public SettingsResult(Object value) {
        this.value = value;
    }
}
