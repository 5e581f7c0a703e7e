/*
 * Keeps its own copies of a handle layout: two rectangles, up to three corner handles, four edge
 * handles, four inner handles and a lock flag. A null rectangle becomes an empty RectF, so
 * copyOfRect and baseRect are never null.
 */
package app.form.ui;

import android.graphics.RectF;

public final class HandleRects {
    public static final int[] cornerHandleIds = {2, 3, 4};
    public static final int[] edgeHandleIds = {3, 4, 5, 6};
    public final RectF baseRect;
    public final RectF[] cornerHandles;
    public final RectF[] edgeHandles;
    public final RectF[] innerHandles;
    public final RectF copyOfRect;
    public final boolean locked;

    public HandleRects(RectF rectF, RectF rectF2, RectF[] rectFArr, RectF[] rectFArr2, RectF[] rectFArr3, boolean z) {
        this.copyOfRect = copyRect(rectF);
        this.baseRect = copyRect(rectF2);
        this.cornerHandles = copyRects(rectFArr, 3);
        this.edgeHandles = copyRects(rectFArr2, 4);
        this.innerHandles = copyRects(rectFArr3, 4);
        this.locked = z;
    }

    public static RectF copyRect(RectF rectF) {
        return rectF == null ? new RectF() : new RectF(rectF);
    }

    /**
     * Copies up to i entries and pads the rest with null. A 2-element input with i of 4 gives two
     * copies and then two nulls, and null entries stay null.
     */
    public static RectF[] copyRects(RectF[] rectFArr, int i) {
        RectF[] rectFArr2 = new RectF[i];
        if (rectFArr != null) {
            for (int i2 = 0; i2 < i && i2 < rectFArr.length; i2++) {
                rectFArr2[i2] = rectFArr[i2] == null ? null : copyRect(rectFArr[i2]);
            }
        }
        return rectFArr2;
    }
}
