/*
 * Read-only item list with a truncation flag.
 */
package app.pdf.model;

import java.util.Collections;
import java.util.List;

/** Immutable item list with a truncation flag. */
public final class PdfItemList {

    public static final PdfItemList EMPTY = new PdfItemList(Collections.emptyList(), false);

    public final List items;
    public final boolean truncated;

    public PdfItemList(List items, boolean truncated) {
        // Read-only view over the caller's list: a null list throws, and later changes to the
        // original still show.
        this.items = Collections.unmodifiableList(items);
        this.truncated = truncated;
    }
}
