package annot;

import android.graphics.RectF;

/** One annotation of a page as the PDF core lists it: its type code, its rect and its name. */
public final class Block {

    /** The annotation type code read from the page. */
    public final int type;
    public final RectF rect;
    /** The annotation's name ("" when it has none). */
    public final String name;

    public Block(int type, RectF rect, String name) {
        this.type = type;
        this.rect = rect;
        this.name = name;
    }
}
