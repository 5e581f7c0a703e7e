/*
 * Calls PageRangePolicy.resolve with the start field, the end field and the page count, and casts
 * each result to Valid or Invalid to match the case being tested.
 */
package com.sysafen.ezteditor.feature.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The page fields ConvertViewModel resolves before a PDF conversion starts. */
public class PageRangePolicyTest {
    @Test
    public void resolvesTypedAndBlankFieldsAndRejectsReversedRange() {
        // The fields count pages from 1 and may carry spaces: pages 2 to 4 come back as the
        // zero-based indices 1, 2 and 3.
        PageRangeResolution.Valid some = (PageRangeResolution.Valid) PageRangePolicy.INSTANCE.resolve("2", " 4 ", 10);
        assertArrayEquals(new int[] {1, 2, 3}, some.getPages());
        // Two blank fields select the whole document, all 10 pages.
        assertEquals(10, ((PageRangeResolution.Valid) PageRangePolicy.INSTANCE.resolve("", "", 10)).getSelectedCount());
        assertEquals(PageRangeError.START_AFTER_END,
                ((PageRangeResolution.Invalid) PageRangePolicy.INSTANCE.resolve("5", "3", 10)).getError());
        // An end of 11 is past the 10 pages, an error kept apart from a start after the end.
        assertEquals(PageRangeError.OUT_OF_RANGE,
                ((PageRangeResolution.Invalid) PageRangePolicy.INSTANCE.resolve("1", "11", 10)).getError());
    }
}
