package app.pdf.render;

import android.graphics.RectF;

public final class AnnotationInfo {
    public final int pageNumber;
    public final int order;
    public final RectF bounds;
    public final String text;
    public final String author;
    public final String subject;
    public final String[] tags;
    public final boolean locked;
    public final boolean hidden;
    public final boolean visible;
    public final int level;
    public final boolean expanded;

    /**
     * text and tags are never null: a null text becomes "" and null tags an empty array. author
     * and subject may stay null, and bounds is stored as given.
     */
    public AnnotationInfo(int i, int i2, RectF rectF, String str, String str2, String str3, String[] strArr, boolean z, boolean z2, boolean z3, int i3, boolean z4) {
        this.pageNumber = i;
        this.order = i2;
        this.bounds = rectF;
        str = str == null ? "" : str;
        this.text = str;
        this.author = str2;
        this.subject = str3;
        if (strArr == null) {
            strArr = new String[0];
        }
        this.tags = strArr;
        this.locked = z;
        this.hidden = z2;
        this.visible = z3;
        this.level = i3;
        this.expanded = z4;
    }
}
