/*
 * Immutable summary of one PDF annotation; nullable text fields are normalized to empty strings
 * while bounds and style are stored as given and may be null.
 */
package app.pdf.model;

import android.graphics.RectF;

/** Annotation summary. */
public final class PdfAnnot {

    public final int page;
    public final String name;
    public final int type;
    public final RectF bounds;
    public final int role;
    public final String domain;
    public final String contents;
    public final String label;
    public final float opacity;
    public final int flags;
    public final boolean hidden;
    public final boolean locked;
    public final PdfAnnotStyle style;

    public PdfAnnot(String name, int page, int type, RectF bounds, int role, String domain,
            String contents, String label, float opacity, int flags, boolean hidden, boolean locked,
            PdfAnnotStyle style) {
        this.page = page;
        // Callers can rely on name, domain, contents and label never being null.
        this.name = name != null ? name : "";
        this.type = type;
        this.bounds = bounds;
        this.role = role;
        this.domain = domain != null ? domain : "";
        this.contents = contents != null ? contents : "";
        this.label = label != null ? label : "";
        this.opacity = opacity;
        this.flags = flags;
        this.hidden = hidden;
        this.locked = locked;
        this.style = style;
    }

    @Override
    public final String toString() {
        // Prints only name, type, role, domain and bounds; contents, label, flags, opacity and
        // style are left out.
        return "PdfEditorAnnot{nm='" + name + "', type=" + type + ", role=" + role
            + ", domain='" + domain + "', " + bounds + "}";
    }
}
