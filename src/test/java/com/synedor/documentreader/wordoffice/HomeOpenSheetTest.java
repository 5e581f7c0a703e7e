package com.synedor.documentreader.wordoffice;

import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.budget;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.click;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.idle;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.menu;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.menuPrompt;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.open;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.toasts;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.type;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.sysafen.ezteditor.feature.sheets.R;
import com.sysafen.ezteditor.feature.sheets.SheetsFragment;
import java.io.File;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A workbook tapped in the home list opens in the sheet editor, which computes, recomputes and saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeOpenSheetTest {

    @Test
    public void tappedXlsxShowsSumRecalculatesEditAndSaves() throws Exception {
        File xlsx = budget(new File(HomeListScanTest.downloadDir(), "budget.xlsx"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        RecyclerView list = waitFor(() -> HomeRowDeleteTest.findShownList(home.getWindow().getDecorView()));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        idle();
        Intent sent = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        SheetsFragment sheets = open(sent);

        menuPrompt(sheets, R.string.sh_menu_goto, "A3");
        menu(sheets, R.string.sh_menu_stats);
        waitFor(() -> toasts(sheets).contains("SUM=42") ? true : null);
        click(sheets, R.string.sh_cd_mode);
        menuPrompt(sheets, R.string.sh_menu_goto, "A1");
        type(sheets, "20");
        menuPrompt(sheets, R.string.sh_menu_goto, "A3");
        menu(sheets, R.string.sh_menu_stats);
        waitFor(() -> toasts(sheets).contains("SUM=52") ? true : null);
        click(sheets, com.sysafen.ezteditor.core.ui.R.string.save_document);
        waitFor(() -> toasts(sheets).contains(sheets.getString(R.string.sh_saved, "budget")) ? true : null);

        try (XSSFWorkbook saved = new XSSFWorkbook(xlsx)) {
            Sheet s = saved.getSheetAt(0);
            assertEquals(20, s.getRow(0).getCell(0).getNumericCellValue(), 0);
            assertEquals("SUM(A1:A2)", s.getRow(2).getCell(0).getCellFormula());
            assertEquals(52, s.getRow(2).getCell(0).getNumericCellValue(), 0);
        }
    }
}
