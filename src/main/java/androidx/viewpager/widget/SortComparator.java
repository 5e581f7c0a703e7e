package androidx.viewpager.widget;

import java.io.File;
import java.util.Comparator;

import annotations.TextRange;
import app.yuv.PickedMediaUtils;
import imagetopdf.ImageItem;

/**
 * One comparator for several unrelated sorts, told apart by {@link #kind}. Written so far:
 * <ul>
 *   <li>18, 19, 20: ImageToPDFActivity's image list ({@link ImageItem}) by modification time, by
 *       size and by name (case ignored, no name last). Ascending, or descending while
 *       {@link PickedMediaUtils#sortDescending} is set; the activity sets it before each sort.</li>
 *   <li>6, 10: app.history.TextLayoutUtils' words ({@link TextRange}) of a page and of a line, in
 *       reading order: by their first glyph's index, which rises line by line.</li>
 *   <li>9: the sign tool's saved signature or initials PNGs ({@link File}), newest first, so the
 *       image made last is on top of the picker; equal times go by name.</li>
 * </ul>
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        int order;
        switch (kind) {
            case 9: {
                File a = (File) first;
                File b = (File) second;
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
            case 6:
            case 10:
                return Integer.compare(((TextRange) first).start, ((TextRange) second).start);
            case 18:
                order = Long.compare(((ImageItem) first).lastModified, ((ImageItem) second).lastModified);
                break;
            case 19:
                order = Long.compare(((ImageItem) first).size, ((ImageItem) second).size);
                break;
            case 20: {
                String a = ((ImageItem) first).displayName;
                String b = ((ImageItem) second).displayName;
                if (a == null || b == null) {
                    return a == null ? (b == null ? 0 : 1) : -1;
                } else {
                    order = a.compareToIgnoreCase(b);
                }
                break;
            }
            default:
                throw new IllegalStateException("SortComparator: no comparison of kind " + kind);
        }
        return PickedMediaUtils.sortDescending ? -order : order;
    }
}
