package com.sysafen.ezteditor.feature.sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.synedor.documentreader.wordoffice.AppActivity;
import com.synedor.documentreader.wordoffice.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The sheet editor on workbooks the user opens or makes: values, formulas, formats, tabs and saving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SheetsEditTest {

    @Test
    public void homeTapShowsSumAndEditedValueRecalculatesAndSaves() throws Exception {
        File xlsx = budget(new File(downloadDir(), "budget.xlsx"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        RecyclerView list = waitFor(() -> shownList(home.getWindow().getDecorView()));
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

    @Test
    public void boldInsertRowTabsAndSortAreSavedAsXlsx() throws Exception {
        File book = budget(new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.xlsx"));
        SheetsFragment sheets = open(officeIntent(book));
        click(sheets, R.string.sh_cd_mode);
        menuPrompt(sheets, R.string.sh_menu_goto, "A1");
        ViewGroup quick = sheets.requireView().findViewById(R.id.sh_quickbar);
        quick.getChildAt(0).performClick();   // Bold
        quick.getChildAt(6).performClick();   // insert a row below A1
        idle();
        tabs(sheets).getChildAt(0).performLongClick();
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_rename));
        answer(sheets, "Data");
        tabs(sheets).getChildAt(1).performLongClick();
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_duplicate));
        waitFor(() -> tabs(sheets).getChildCount() == 4 ? true : null);   // three sheets and "+"
        tabs(sheets).getChildAt(2).performLongClick();
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_delete_sheet));
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_delete));
        waitFor(() -> tabs(sheets).getChildCount() == 3 ? true : null);
        menuPrompt(sheets, R.string.sh_menu_goto, "A1:A3");
        sheets.onContextMenu(GridSelection.of(0, 0, 2, 0));   // the grid's long press
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_sort_za));
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan-copy.xlsx");
        saveAs(sheets, "xlsx", copy);

        try (XSSFWorkbook saved = new XSSFWorkbook(copy)) {
            assertEquals("Data", saved.getSheetName(0));
            assertEquals(2, saved.getNumberOfSheets());
            Sheet s = saved.getSheetAt(0);
            assertEquals(32, s.getRow(0).getCell(0).getNumericCellValue(), 0);
            assertEquals(10, s.getRow(1).getCell(0).getNumericCellValue(), 0);
            assertTrue(saved.getFontAt(s.getRow(0).getCell(0).getCellStyle().getFontIndex()).getBold());
            assertEquals("SUM(A1:A3)", s.getRow(3).getCell(0).getCellFormula());
            assertEquals(42, s.getRow(3).getCell(0).getNumericCellValue(), 0);
        }
    }

    @Test
    public void csvOpensIntoCellsAndBadGoToIsRefused() throws Exception {
        File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "team.csv");
        java.nio.file.Files.write(csv.toPath(), "name,score\nAnn,7\n\"Bob, Jr\",5\n".getBytes("UTF-8"));
        SheetsFragment sheets = open(officeIntent(csv));
        menuPrompt(sheets, R.string.sh_menu_goto, "B2:B3");
        menu(sheets, R.string.sh_menu_stats);
        waitFor(() -> toasts(sheets).contains("SUM=12") ? true : null);
        menuPrompt(sheets, R.string.sh_menu_goto, "A3");
        waitFor(() -> "Bob, Jr".equals(formulaBar(sheets)) ? true : null);
        menuPrompt(sheets, R.string.sh_menu_goto, "no cell");
        waitFor(() -> toasts(sheets).contains(sheets.getString(R.string.sh_goto_bad)) ? true : null);
    }

    @Test
    public void newExcelTakesTypedFormulaAfterABadOneAndSaves() throws Exception {
        Intent create = app.office.OfficeIntents.createIntent(RuntimeEnvironment.getApplication(), "Budget", "xlsx");
        SheetsFragment sheets = open(create);
        type(sheets, "=SUM(");
        waitFor(() -> toasts(sheets).contains("SUM(") ? true : null);
        type(sheets, "=6*7");
        waitFor(() -> "=6*7".equals(formulaBar(sheets)) ? true : null);
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Budget.xlsx");
        click(sheets, com.sysafen.ezteditor.core.ui.R.string.save_document);
        pick(sheets, saved);

        try (XSSFWorkbook wb = new XSSFWorkbook(saved)) {
            assertEquals("6*7", wb.getSheetAt(0).getRow(0).getCell(0).getCellFormula());
            assertEquals(42, wb.getSheetAt(0).getRow(0).getCell(0).getNumericCellValue(), 0);
        }
    }

    // ---- Helpers ----

    /** A workbook of two sheets, "Costs" (A1 10, A2 32, A3 =SUM(A1:A2)) and "Notes" (A1 "memo"), at [file]. */
    static File budget(File file) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet costs = wb.createSheet("Costs");
            costs.createRow(0).createCell(0).setCellValue(10);
            costs.createRow(1).createCell(0).setCellValue(32);
            costs.createRow(2).createCell(0).setCellFormula("SUM(A1:A2)");
            wb.createSheet("Notes").createRow(0).createCell(0).setCellValue("memo");
            wb.write(out);
        }
        return file;
    }

    /** The Download folder, readable by the home scan (all-files access granted). */
    static File downloadDir() {
        ShadowEnvironment.addExternalDir("emulated");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        return download;
    }

    /** The intent the home list's tap sends for [file] (FileOpenCallback). */
    static Intent officeIntent(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("fileType", 2).putExtra("fileName", file.getName())
                .putExtra("fileExt", file.getName().substring(file.getName().lastIndexOf('.') + 1))
                .putExtra("fileSize", file.length()).putExtra("filePath", file.getAbsolutePath());
    }

    /** The ⋮ menu's "Save as [ext]", answered in the system's create-document screen with [target]. */
    static void saveAs(SheetsFragment sheets, String ext, File target) throws Exception {
        menu(sheets, sheets.getString(R.string.sh_menu_save_as_dyn, ext));
        pick(sheets, target);
    }

    /** Answers the system's create-document screen the editor opened with [target]. */
    static void pick(SheetsFragment sheets, File target) throws Exception {
        Activity activity = sheets.requireActivity();
        Intent picker = waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivityForResult()).intent;
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        waitFor(() -> target.length() > 0 ? true : null);
    }

    /** Starts the screen [intent] names and waits until its sheet editor has a workbook. */
    static SheetsFragment open(Intent intent) throws Exception {
        Class<? extends FragmentActivity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class);
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        SheetsFragment sheets = waitFor(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SheetsFragment) return (SheetsFragment) f;
            }
            return null;
        });
        waitFor(() -> tabs(sheets).getChildCount() > 0 ? true : null);
        return sheets;
    }

    static ViewGroup tabs(SheetsFragment sheets) {
        return (ViewGroup) ((ViewGroup) sheets.requireView().findViewById(R.id.sh_tabs)).getChildAt(0);
    }

    /** Types [text] into the formula bar and taps its ✓. */
    static void type(SheetsFragment sheets, String text) throws Exception {
        ViewGroup bar = sheets.requireView().findViewById(R.id.sh_fbar);
        ((EditText) bar.getChildAt(2)).setText(text);
        waitFor(() -> bar.getChildAt(4).getVisibility() == View.VISIBLE ? true : null);
        bar.getChildAt(4).performClick();
        idle();
    }

    /** Taps the view whose content description is string [id]. */
    static void click(SheetsFragment sheets, int id) {
        ArrayList<View> found = new ArrayList<>();
        sheets.requireView().findViewsWithText(found, sheets.getString(id), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(v -> !sheets.getString(id).contentEquals(v.getContentDescription()));
        found.get(0).performClick();
        idle();
    }

    /** Opens the ⋮ menu and taps its entry [label]. */
    static void menu(SheetsFragment sheets, int label) throws Exception {
        menu(sheets, sheets.getString(label));
    }

    static void menu(SheetsFragment sheets, String label) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        click(sheets, R.string.sh_cd_menu);
        tapRow(waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null), label);
    }

    /** Opens the ⋮ menu's entry [label], which asks for text, and answers [answer]. */
    static void menuPrompt(SheetsFragment sheets, int label, String answer) throws Exception {
        menu(sheets, label);
        answer(sheets, answer);
    }

    /** Writes [answer] into the open prompt and taps OK. */
    static void answer(SheetsFragment sheets, String answer) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) find(prompt.getWindow().getDecorView(), EditText.class)).setText(answer);
        tapRow(prompt, sheets.getString(R.string.sh_ok));
    }

    /** Taps the clickable row of [dialog] that shows [label]. */
    static void tapRow(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !label.contentEquals(((TextView) v).getText()));
        if (found.isEmpty()) { StringBuilder b = new StringBuilder(); allTexts(dialog.getWindow().getDecorView(), b); throw new AssertionError(label + " not in " + b + " dialog " + dialog + " shown " + ShadowDialog.getShownDialogs() + " showing " + dialog.isShowing()); }
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static void allTexts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append('|').append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) allTexts(((ViewGroup) v).getChildAt(i), b);
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** What the formula bar shows for the selected cell. */
    static String formulaBar(SheetsFragment sheets) {
        ViewGroup bar = sheets.requireView().findViewById(R.id.sh_fbar);
        return ((EditText) bar.getChildAt(2)).getText().toString();
    }

    /** The texts of the editor's toasts shown now, one a line. */
    static String toasts(SheetsFragment sheets) {
        ViewGroup box = sheets.requireView().findViewById(R.id.sh_toasts);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < box.getChildCount(); i++) out.append(((TextView) box.getChildAt(i)).getText()).append('\n');
        return out.toString();
    }

    static RecyclerView shownList(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = shownList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until [probe] gives a value (engine work runs on its own thread), at most 15 s. */
    static <T> T waitFor(java.util.function.Supplier<T> probe) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            T v = probe.get();
            if (v != null) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
