/*
 * Robolectric tests of SheetsFragment that reuse the helpers from SheetsEditTest. One opens a
 * workbook, picks New from the ⋮ menu and checks that a single Sheet1 tab appears. The other
 * switches to edit mode and double-taps the right edge of column A's header with synthetic touch
 * events. It then saves an .xlsx copy and reads the column width back with POI. book writes the
 * one-sheet workbook both tests start from.
 */
package com.sysafen.ezteditor.feature.sheets;

import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.click;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.idle;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.menu;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.officeIntent;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.open;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.saveAs;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.tabs;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sheet editor's new workbook (menu New) and a column's auto-fit by a double tap on its header edge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SheetsNewBookAndAutoFitTest {

    @Test
    public void menuNewShowsSheet1() throws Exception {
        // The workbook is opened only so the editor is running when New is chosen.
        SheetsFragment sheets = open(officeIntent(book("notes.xlsx")));
        menu(sheets, R.string.sh_menu_new);
        // A new workbook opens in edit mode: its one sheet's tab, then "+".
        waitFor(() -> tabs(sheets).getChildCount() == 2 ? true : null);
        assertEquals("Sheet1", ((TextView) tabs(sheets).getChildAt(0)).getText().toString());
    }

    @Test
    public void doubleTapOnAColumnEdgeFitsItsText() throws Exception {
        SheetsFragment sheets = open(officeIntent(book("notes.xlsx")));
        click(sheets, R.string.sh_cd_mode);
        GridView grid = sheets.requireView().findViewById(R.id.sh_grid);
        // Column A is 80 px wide at zoom 1 (2560 / 32 units a pixel in the engine); its header's right edge:
        float[] a1 = grid.gridRectToView(new float[] {0f, 0f, 80f, 20f});
        float x = a1[0] + a1[2];
        // Half of A1's top offset puts the touch in the band above the cells, where the column
        // header is drawn.
        float y = a1[1] / 2f;
        long t = SystemClock.uptimeMillis();
        // Two down and up pairs 150 ms apart, each held for 60 ms, form the double tap.
        touch(grid, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, t, t + 60, MotionEvent.ACTION_UP, x, y);
        touch(grid, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, t + 150, t + 210, MotionEvent.ACTION_UP, x, y);
        idle();
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes-fit.xlsx");
        saveAs(sheets, "xlsx", copy);
        try (XSSFWorkbook saved = new XSSFWorkbook(copy)) {
            int width = saved.getSheetAt(0).getColumnWidth(0);
            // More than 5120 means the fitted width is over twice the starting 2560 units.
            assertTrue("column A stayed " + width, width > 2560 * 2);
        }
    }

    private static void touch(GridView grid, long down, long at, int action, float x, float y) {
        // A metaState of 0 means no modifier keys are held; the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A workbook whose column A (2560 units wide) holds a long text in A1. */
    private static File book(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            XSSFSheet sheet = wb.createSheet("Notes");
            // 2560 width units matches the 80 px the auto-fit test computes at zoom 1.
            sheet.setColumnWidth(0, 2560);
            sheet.createRow(0).createCell(0).setCellValue("The quarterly budget review of the northern region");
            wb.write(out);
        }
        return file;
    }
}
