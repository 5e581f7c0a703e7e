/*
 * Predicate that tests whether an item's page number lies in the held AiPageRange. Kind 0 reads
 * the number from an AiTextPage; any other kind reads it from a WriterPageChunk.
 */
package com.sysafen.ezteditor.feature.smartactions;

import kotlin.jvm.functions.Function1;

public final class PageRangeFilter implements Function1 {
    public final int kind;

    public final AiPageRange range;

    public PageRangeFilter(AiPageRange pageRange, int ordinal) {
        this.kind = ordinal;
        this.range = pageRange;
    }

    @Override public final Object invoke(Object value) {
        switch (kind) {
            case 0: { // isPageInRange
                return range.contains(((AiTextPage) value).getPageNumber());
            }
            // An AiTextPage passed under this kind throws ClassCastException from the cast.
            default: { // chunkInRange
                return range.contains(((WriterPageChunk) value).getPageNumber());
            }
        }
    }
}
