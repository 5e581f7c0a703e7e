/*
 * Exercises two sheet helpers without Android. SortOpsKt.sheetBuildSortBatch suspends, so it runs
 * inside runBlocking, and it is given two readers: one for raw cell content and one for shown
 * text. It returns a SheetOpBatch, whose encoded bytes the test decodes to read the new key
 * column. FormulaAutocompleteEngine.analyze takes a formula and a cursor offset and reports the
 * enclosing call, the argument index, the typed query, any quoted sheet and whether the cursor is
 * inside a string.
 */
package com.sysafen.ezteditor.feature.sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysafen.ezteditor.core.engine.SheetOpBatch;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;

/** Sheet rules: sorting a range by one column, and reading which call and argument a formula's cursor stands in. */
public class SheetSortAndFormulaContextTest {

    @Test
    public void sortPutsNumbersBeforeTextAndBlanksLastAndShiftsMovedFormulas() throws Exception {
        // Rows 3..7, columns B..C, sorted on column C; the cell of row 6 is a formula shown as 50%.
        String[][] cells = {{"p", "pear"}, {"b", ""}, {"t", "10"}, {"=B9", "=B9"}, {"a", "Apple"}};
        // Ascending, the formula row sorts first because its shown text 50% is the number 0.5,
        // below 10. Text follows, with Apple before pear, and the blank goes last. The formula
        // moves from row 6 to row 3, so its relative B9 becomes B6.
        String[] sorted = sortedKeys(cells, true);
        assertEquals(Arrays.asList("=B6", "10", "Apple", "pear", ""), Arrays.asList(sorted));
        // Descending still puts the blank last, not first. The formula lands back on row 6, so its
        // text stays =B9.
        assertEquals(Arrays.asList("pear", "Apple", "10", "=B9", ""), Arrays.asList(sortedKeys(cells, false)));
        // A range of a single row, 3 to 3, yields no batch, so null comes back.
        assertNull(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> SortOpsKt.sheetBuildSortBatch(
                0, 3, 1, 3, 2, 2, true, (r, c, k2) -> "x", (r, c, k2) -> "x", k)));
    }

    /** Sorts [cells] (rows 3.., columns 1..2, key column 2) and returns the new key column. */
    private static String[] sortedKeys(String[][] cells, boolean asc) throws Exception {
        // The range is rows 3 to 3 + length - 1 and columns 1 to 2, with key column 2; r - 3 maps
        // row 3 to cells[0]. The second reader reports every formula by its shown value, 50%.
        SheetOpBatch batch = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> SortOpsKt.sheetBuildSortBatch(
                0, 3, 1, 3 + cells.length - 1, 2, 2, asc,
                (r, c, k2) -> cells[r - 3][c - 1],
                (r, c, k2) -> cells[r - 3][c - 1].startsWith("=") ? "50%" : cells[r - 3][c - 1], k));
        // Keys start as the unsorted column C, so a row the batch does not rewrite keeps its old
        // text.
        String[] keys = new String[cells.length];
        for (int i = 0; i < cells.length; i++) keys[i] = cells[i][1];
        // The encoded batch is little-endian: an int count, then for each entry a byte and an int
        // this test skips, the row, the column, and a length-prefixed UTF-8 text.
        ByteBuffer in = ByteBuffer.wrap(batch.encode()).order(ByteOrder.LITTLE_ENDIAN);
        for (int n = in.getInt(); n > 0; n--) {
            in.get();
            in.getInt();
            int row = in.getInt(), col = in.getInt();
            byte[] text = new byte[in.getInt()];
            in.get(text);
            // Only writes to column 2 are kept; writes to column 1 move the B cells along and are
            // ignored here.
            if (col == 2) keys[row - 3] = new String(text, StandardCharsets.UTF_8);
        }
        return keys;
    }

    @Test
    public void formulaContextSkipsStringsAndClosedCallsAndReadsQuotedSheet() {
        FormulaAutocompleteEngine engine = new FormulaAutocompleteEngine("en");
        // The comma and parenthesis inside the string are not separators, so the cursor at the end
        // is in argument 2 of SUM, counting from 0, with query C.
        String f = "=SUM(A1,\"x,y)\",C";
        FormulaAnalysis a = engine.analyze(f, f.length());
        assertEquals("SUM", a.getCurrentFunction());
        assertEquals(2, a.getArgumentIndex());
        assertEquals("C", a.getQuery());
        // MAX is closed before the cursor, so the call is IF at argument 1. The doubled quote
        // inside 'Q1 ''24' reads as one quote, and the token starts at the opening quote rather
        // than at B.
        String g = "=IF(MAX(A1,B2),'Q1 ''24'!B";
        a = engine.analyze(g, g.length());
        assertEquals("IF", a.getCurrentFunction());
        assertEquals(1, a.getArgumentIndex());
        assertEquals("Q1 '24", a.getQualifiedSheet());
        assertEquals(g.indexOf('\''), a.getTokenStart());
        // Offset 8 is the end of =LEN("ab, where the string is still open.
        assertTrue(engine.analyze("=LEN(\"ab", 8).getInsideString());
        // Without a leading = the text is not a formula at all.
        assertFalse(engine.analyze("A1+1", 4).isFormula());
    }
}
