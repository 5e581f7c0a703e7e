/*
 * Drives SheetsFragment under Robolectric the way a user would, at a fixed 411 by 891 dp screen.
 * Each test builds a workbook with POI or odfdom in the cache directory and opens it through the
 * intent AppActivity receives. It then works the editor only through its views, finding menu rows,
 * dialog rows and buttons by text or content description. Saving goes through the create-document
 * screen, which is answered with a file Uri, and the written file is read back with POI, odfdom or
 * PDFBox. Engine work finishes off the main thread, so each step that waits for a result polls
 * through waitFor, which idles the main looper between probes.
 */
package com.sysafen.ezteditor.feature.sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.synedor.documentreader.wordoffice.AppActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.odftoolkit.odfdom.doc.OdfSpreadsheetDocument;
import org.odftoolkit.odfdom.doc.table.OdfTable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The sheet editor on workbooks the user opens or makes: values, formulas, formats, tabs and saving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SheetsEditTest {

    @Test
    public void boldInsertRowTabsAndSortAreSavedAsXlsx() throws Exception {
        // Costs holds 10, 32 and their total in A1 to A3; Notes holds memo.
        File book = budget(new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.xlsx"));
        SheetsFragment sheets = open(officeIntent(book));
        click(sheets, R.string.sh_cd_mode);
        menuPrompt(sheets, R.string.sh_menu_goto, "A1");
        ViewGroup quick = sheets.requireView().findViewById(R.id.sh_quickbar);
        quick.getChildAt(0).performClick();   // Bold
        quick.getChildAt(6).performClick();   // insert a row below A1
        // After the insert, 32 sits in A3 and the total in A4. The total's range grows from A1:A2
        // to A1:A3, which is the formula checked at row index 3.
        idle();
        // Renames the first tab to Data through its long-press list and the text prompt.
        tabs(sheets).getChildAt(0).performLongClick();
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_rename));
        answer(sheets, "Data");
        // Duplicates Notes, the second tab, so a third sheet appears before the + tab.
        tabs(sheets).getChildAt(1).performLongClick();
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_duplicate));
        waitFor(() -> tabs(sheets).getChildCount() == 4 ? true : null);   // three sheets and "+"
        // Deletes the duplicate at index 2, which takes the Delete sheet row and then a confirming
        // Delete.
        tabs(sheets).getChildAt(2).performLongClick();
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_delete_sheet));
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_delete));
        waitFor(() -> tabs(sheets).getChildCount() == 3 ? true : null);
        // After the insert, A1:A3 holds 10, a blank and 32.
        menuPrompt(sheets, R.string.sh_menu_goto, "A1:A3");
        sheets.onContextMenu(GridSelection.of(0, 0, 2, 0));   // the grid's long press
        // Z to A gives 32, 10 and the blank last, so A1 becomes 32 and A2 becomes 10, while the
        // total in A4 stays 42.
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_sort_za));
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan-copy.xlsx");
        saveAs(sheets, "xlsx", copy);

        // POI returns a formula cell's cached result from getNumericCellValue, so the 42 proves
        // the editor saved a computed value. The formula text comes back without its leading =.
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
        // Fields are split on semicolons, and the quoted name in the third row keeps its semicolon
        // inside one cell.
        java.nio.file.Files.write(csv.toPath(), "name;score\nAnn;7\n\"Bob; Jr\";5\n".getBytes("UTF-8"));
        SheetsFragment sheets = open(officeIntent(csv));
        // B2:B3 holds 7 and 5, so the stats toast shows SUM=12; the score header in B1 lies
        // outside the range.
        menuPrompt(sheets, R.string.sh_menu_goto, "B2:B3");
        menu(sheets, R.string.sh_menu_stats);
        waitFor(() -> toasts(sheets).contains("SUM=12") ? true : null);
        menuPrompt(sheets, R.string.sh_menu_goto, "A3");
        waitFor(() -> "Bob; Jr".equals(formulaBar(sheets)) ? true : null);
        // Text that names no cell is refused with the sh_goto_bad message.
        menuPrompt(sheets, R.string.sh_menu_goto, "no cell");
        waitFor(() -> toasts(sheets).contains(sheets.getString(R.string.sh_goto_bad)) ? true : null);
    }

    @Test
    public void newExcelTakesTypedFormulaAfterABadOneAndSaves() throws Exception {
        Intent create = app.office.OfficeIntents.createIntent(RuntimeEnvironment.getApplication(), "Budget", "xlsx");
        SheetsFragment sheets = open(create);
        ViewGroup bar = sheets.requireView().findViewById(R.id.sh_fbar);
        waitFor(() -> bar.getChildAt(4).getVisibility() == View.VISIBLE ? true : null);   // A1 opens for typing by itself
        // =SUM( is unbalanced and is refused with a message containing SUM(; the cell still takes
        // the next entry.
        type(sheets, "=SUM(");
        waitFor(() -> toasts(sheets).contains("SUM(") ? true : null);
        type(sheets, "=6*7");
        // The formula bar shows the formula's text, not its result.
        waitFor(() -> "=6*7".equals(formulaBar(sheets)) ? true : null);
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Budget.xlsx");
        // Saving a new workbook opens the create-document screen, which is answered with
        // Budget.xlsx in the cache.
        click(sheets, com.sysafen.ezteditor.core.ui.R.string.save_document);
        pick(sheets, saved);

        try (XSSFWorkbook wb = new XSSFWorkbook(saved)) {
            assertEquals("6*7", wb.getSheetAt(0).getRow(0).getCell(0).getCellFormula());
            assertEquals(42, wb.getSheetAt(0).getRow(0).getCell(0).getNumericCellValue(), 0);
        }
    }

    @Test
    public void replaceAllUndoAndPdfAndOdsExport() throws Exception {
        File book = budget(new File(RuntimeEnvironment.getApplication().getCacheDir(), "costs.xlsx"));
        SheetsFragment sheets = open(officeIntent(book));
        click(sheets, R.string.sh_cd_mode);
        menu(sheets, sheets.getString(com.sysafen.ezteditor.core.ui.R.string.find_replace_title));
        ViewGroup find = sheets.requireView().findViewById(R.id.sh_find_bar);
        ArrayList<View> fields = new ArrayList<>();
        // The find bar's edit fields are gathered in focus order; the first is taken as the search
        // text and the second as the replacement.
        find.addFocusables(fields, View.FOCUS_FORWARD, View.FOCUSABLES_ALL);
        fields.removeIf(v -> !(v instanceof EditText));
        ((EditText) fields.get(0)).setText("32");
        ((EditText) fields.get(1)).setText("40");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));   // the search waits for typing to pause
        waitFor(() -> "32".equals(formulaBar(sheets)) ? true : null);   // the match is selected
        // Replacing 32 with 40 makes A3 recompute to 10 + 40 = 50, which the stats toast for A3
        // alone shows.
        tapText(find, sheets.getString(com.sysafen.ezteditor.core.ui.R.string.replace_all));
        menuPrompt(sheets, R.string.sh_menu_goto, "A3");
        menu(sheets, R.string.sh_menu_stats);
        waitFor(() -> toasts(sheets).contains("SUM=50") ? true : null);
        // One undo restores A2 to 32, which the formula bar shows once A2 is selected.
        menu(sheets, R.string.sh_cd_undo);
        menuPrompt(sheets, R.string.sh_menu_goto, "A2");
        waitFor(() -> "32".equals(formulaBar(sheets)) ? true : null);

        // Both exports run after the undo, so they expect 32 and 42. The PDF text must hold the
        // Costs name and values as well as the memo from Notes.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "costs.pdf");
        menu(sheets, R.string.sh_menu_dl_pdf);
        pick(sheets, pdf);
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            String text = new org.apache.pdfbox.text.PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("Costs") && text.contains("32") && text.contains("42") && text.contains("memo"));
        }
        File ods = new File(RuntimeEnvironment.getApplication().getCacheDir(), "costs.ods");
        menu(sheets, R.string.sh_menu_dl_ods);
        pick(sheets, ods);
        // odfdom's getCellByPosition takes the column first, then the row, so (0, 1) is A2. The
        // formula is expected in the of: namespace with [.A1:.A2] references.
        try (OdfSpreadsheetDocument doc = OdfSpreadsheetDocument.loadDocument(ods)) {
            OdfTable costs = doc.getTableByName("Costs");
            assertEquals(32, costs.getCellByPosition(0, 1).getDoubleValue(), 0);
            assertEquals("of:=SUM([.A1:.A2])", costs.getCellByPosition(0, 2).getFormula());
            assertEquals(42, costs.getCellByPosition(0, 2).getDoubleValue(), 0);
            assertEquals("memo", doc.getTableByName("Notes").getCellByPosition(0, 0).getStringValue());
        }
    }

    /** An .ods made with odfdom opens with its sheets, values and a formula across them; one cut short says why it can't open. */
    @Test
    public void odsOpensWithItsSheetsAndABrokenOneSaysWhy() throws Exception {
        File made = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sales.ods");
        try (OdfSpreadsheetDocument doc = OdfSpreadsheetDocument.newSpreadsheetDocument()) {
            OdfTable sales = doc.getTableList(false).get(0);
            sales.setTableName("Sales");
            sales.getCellByPosition(0, 0).setDoubleValue(5.0);
            sales.getCellByPosition(0, 1).setDoubleValue(7.0);
            sales.getCellByPosition(0, 2).setDoubleValue(112.0);
            // The cached 112 matches 5 + 7 + 100 from Staff, and the reference to Staff uses the
            // [$Staff.A1] form.
            sales.getCellByPosition(0, 2).setFormula("of:=SUM([.A1:.A2])+[$Staff.A1]");
            OdfTable staff = OdfTable.newTable(doc, 1, 1);
            staff.setTableName("Staff");
            staff.getCellByPosition(0, 0).setDoubleValue(100.0);
            doc.save(made);
        }
        SheetsFragment sheets = open(officeIntent(made));
        assertEquals(2, tabs(sheets).getChildCount());   // a tab per sheet (no "+" outside edit mode)
        menuPrompt(sheets, R.string.sh_menu_goto, "A1:A3");
        menu(sheets, R.string.sh_menu_stats);
        // A1:A3 totals 5 + 7 + 112 = 124, the last value being the formula's result.
        waitFor(() -> toasts(sheets).contains("SUM=124") ? true : null);
        menuPrompt(sheets, R.string.sh_menu_goto, "A3");
        // The formula is shown in A1 style: [.A1:.A2] becomes A1:A2 and [$Staff.A1] becomes
        // Staff!A1.
        waitFor(() -> "=SUM(A1:A2)+Staff!A1".equals(formulaBar(sheets)) ? true : null);

        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.ods");
        byte[] whole = java.nio.file.Files.readAllBytes(made.toPath());
        java.nio.file.Files.write(broken.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));   // a download cut short
        // The truncated file opens in a second activity, whose first fragment is taken to be the
        // sheet editor.
        FragmentActivity other = Robolectric.buildActivity(AppActivity.class, officeIntent(broken)).setup().get();
        SheetsFragment failed = waitFor(() -> (SheetsFragment) other.getSupportFragmentManager().getFragments().get(0));
        // With an empty argument, sh_open_fail yields the message's fixed text, and the toast must
        // be that text followed by the reason Not a readable ODS.
        String why = failed.getString(R.string.sh_open_fail, "");
        waitFor(() -> toasts(failed).contains(why + "Not a readable ODS") ? true : null);
    }

    @Test
    public void backWithAnEditAsksToSave() throws Exception {
        File book = budget(new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.xlsx"));
        SheetsFragment sheets = open(officeIntent(book));
        click(sheets, R.string.sh_cd_mode);
        menuPrompt(sheets, R.string.sh_menu_goto, "A1");
        // Typing 77 replaces A1's 10 and leaves an unsaved change.
        type(sheets, "77");
        FragmentActivity activity = sheets.requireActivity();
        // Back with a pending change opens the unsaved-changes prompt instead of closing the
        // screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog prompt = waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        tapRow(prompt, sheets.getString(com.sysafen.ezteditor.core.ui.R.string.unsaved_continue));   // not yet
        assertTrue("the editor closed unasked", !activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The second back must open a fresh prompt, hence the wait for a dialog other than the
        // first. Save there writes to the opened file itself, with no create-document screen, and
        // then the activity finishes.
        tapRow(waitFor(() -> ShadowDialog.getLatestDialog() != prompt ? ShadowDialog.getLatestDialog() : null),
                sheets.getString(com.sysafen.ezteditor.core.ui.R.string.unsaved_save));
        waitFor(() -> activity.isFinishing() ? true : null);
        try (XSSFWorkbook saved = new XSSFWorkbook(book)) {
            assertEquals(77, saved.getSheetAt(0).getRow(0).getCell(0).getNumericCellValue(), 0);
        }
    }

    /** The ribbon's wrap toggle on a cell that already wraps its text takes the wrap off. */
    @Test
    public void wrapToggleUnwrapsAWrappedCell() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wrapped.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(book)) {
            org.apache.poi.ss.usermodel.Cell a1 = wb.createSheet("Notes").createRow(0).createCell(0);
            a1.setCellValue("a long line of notes");
            // A1 gets its own new style before wrap is switched on, instead of the workbook's
            // default style.
            a1.setCellStyle(wb.createCellStyle());
            a1.getCellStyle().setWrapText(true);
            wb.write(out);
        }
        SheetsFragment sheets = open(officeIntent(book));
        click(sheets, R.string.sh_cd_mode);
        menuPrompt(sheets, R.string.sh_menu_goto, "A1");
        click(sheets, R.string.sh_cd_ribbon);
        ViewGroup ribbon = sheets.requireView().findViewById(R.id.sh_ribbon);
        ((ViewGroup) ribbon.getChildAt(0)).getChildAt(0).performClick();   // the tab's name lists the tabs
        // The Align tab holds the Wrap button, which is picked by its index in the next line.
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(com.sysafen.ezteditor.R.string.sh_tab_align));
        ((ViewGroup) ((ViewGroup) ribbon.getChildAt(1)).getChildAt(0)).getChildAt(6).performClick();   // Wrap
        idle();
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unwrapped.xlsx");
        saveAs(sheets, "xlsx", copy);

        try (XSSFWorkbook saved = new XSSFWorkbook(copy)) {
            assertFalse(saved.getSheetAt(0).getRow(0).getCell(0).getCellStyle().getWrapText());
        }
    }

    /** Copy from the grid's long-press menu puts the block on the clipboard as tab-separated text, empty cells as nothing. */
    @Test
    public void copyPutsEmptyCellsAsNothingOnTheClipboard() throws Exception {
        File book = budget(new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy.xlsx"));
        SheetsFragment sheets = open(officeIntent(book));
        menuPrompt(sheets, R.string.sh_menu_goto, "A1:B2");
        sheets.onContextMenu(GridSelection.of(0, 0, 1, 1));   // the grid's long press
        tapRow(ShadowDialog.getLatestDialog(), sheets.getString(R.string.sh_copy));
        android.content.ClipboardManager clipboard = sheets.requireContext().getSystemService(android.content.ClipboardManager.class);
        waitFor(() -> toasts(sheets).contains(sheets.getString(R.string.sh_copied)) ? true : null);
        // Costs has 10 and 32 in column A and nothing in B. Each row therefore becomes the A
        // value, a tab, an empty B value and a line break.
        assertEquals("10\t\n32\t\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // ---- Helpers ----

    /** A workbook of two sheets, "Costs" (A1 10, A2 32, A3 =SUM(A1:A2)) and "Notes" (A1 "memo"), at [file]. */
    public static File budget(File file) throws Exception {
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

    /** The intent the home list's tap sends for [file] (FileOpenCallback). */
    public static Intent officeIntent(File file) {
        // fileExt is the text after the last dot, or the whole name when there is none. fileSize
        // is read from disk here, so the file must already be written.
        return new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("fileType", 2).putExtra("fileName", file.getName())
                .putExtra("fileExt", file.getName().substring(file.getName().lastIndexOf('.') + 1))
                .putExtra("fileSize", file.length()).putExtra("filePath", file.getAbsolutePath());
    }

    /** The ⋮ menu's "Save as [ext]", answered in the system's create-document screen with [target]. */
    public static void saveAs(SheetsFragment sheets, String ext, File target) throws Exception {
        // The entry's label is sh_menu_save_as_dyn filled with ext, for example the one for xlsx.
        menu(sheets, sheets.getString(R.string.sh_menu_save_as_dyn, ext));
        pick(sheets, target);
    }

    /** Answers the system's create-document screen the editor opened with [target]. */
    public static void pick(SheetsFragment sheets, File target) throws Exception {
        Activity activity = sheets.requireActivity();
        // getNextStartedActivityForResult gives null until the editor starts the picker, so
        // waitFor keeps polling. The reply is RESULT_OK with the target as a file Uri.
        Intent picker = waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivityForResult()).intent;
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // Returns once the target is non-empty, taken as the sign that the editor has written to
        // it.
        waitFor(() -> target.length() > 0 ? true : null);
    }

    /** Starts the screen [intent] names and waits until its sheet editor has a workbook. */
    public static SheetsFragment open(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the same helper serves any
        // intent that names its screen.
        Class<? extends FragmentActivity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class);
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The editor fragment is found by type among the activity's fragments and may not be
        // attached at once.
        SheetsFragment sheets = waitFor(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SheetsFragment) return (SheetsFragment) f;
            }
            return null;
        });
        // A first tab is taken as the sign that a workbook has loaded.
        waitFor(() -> tabs(sheets).getChildCount() > 0 ? true : null);
        return sheets;
    }

    public static ViewGroup tabs(SheetsFragment sheets) {
        // The first child of sh_tabs holds one view per sheet, plus a + tab in edit mode, as the
        // counts in the tests assume.
        return (ViewGroup) ((ViewGroup) sheets.requireView().findViewById(R.id.sh_tabs)).getChildAt(0);
    }

    /** Types [text] into the formula bar and taps its ✓. */
    public static void type(SheetsFragment sheets, String text) throws Exception {
        ViewGroup bar = sheets.requireView().findViewById(R.id.sh_fbar);
        ((EditText) bar.getChildAt(2)).setText(text);
        waitFor(() -> bar.getChildAt(4).getVisibility() == View.VISIBLE ? true : null);
        bar.getChildAt(4).performClick();
        idle();
    }

    /** Taps the view whose content description is string [id]. */
    public static void click(SheetsFragment sheets, int id) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches ignoring case and also matches text that merely contains the
        // label, so the results are narrowed to an exact content description. With no match,
        // get(0) throws.
        sheets.requireView().findViewsWithText(found, sheets.getString(id), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(v -> !sheets.getString(id).contentEquals(v.getContentDescription()));
        found.get(0).performClick();
        idle();
    }

    /** Opens the ⋮ menu and taps its entry [label]. */
    public static void menu(SheetsFragment sheets, int label) throws Exception {
        menu(sheets, sheets.getString(label));
    }

    public static void menu(SheetsFragment sheets, String label) throws Exception {
        // The dialog showing before the tap is remembered, so the wait returns the menu just
        // opened rather than an older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(sheets, R.string.sh_cd_menu);
        tapRow(waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null), label);
    }

    /** Opens the ⋮ menu's entry [label], which asks for text, and answers [answer]. */
    public static void menuPrompt(SheetsFragment sheets, int label, String answer) throws Exception {
        menu(sheets, label);
        answer(sheets, answer);
    }

    /** Writes [answer] into the open prompt and taps OK. */
    public static void answer(SheetsFragment sheets, String answer) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) find(prompt.getWindow().getDecorView(), EditText.class)).setText(answer);
        tapRow(prompt, sheets.getString(R.string.sh_ok));
    }

    /** Taps the clickable row of [dialog] that shows [label]. */
    public static void tapRow(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Only an exact text match counts, since the search also returns views whose text merely
        // contains the label.
        found.removeIf(v -> !label.contentEquals(((TextView) v).getText()));
        assertTrue("no row " + label, !found.isEmpty());
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Taps the view under [root] that shows [label]. */
    public static void tapText(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Unlike tapRow, the matching text view itself is clicked, without climbing to a parent.
        found.removeIf(v -> !label.contentEquals(((TextView) v).getText()));
        found.get(0).performClick();
        idle();
    }

    public static View find(View v, Class<?> type) {
        // Searches depth first, root included; the first match in child order wins, and null means
        // no match.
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
    public static String formulaBar(SheetsFragment sheets) {
        ViewGroup bar = sheets.requireView().findViewById(R.id.sh_fbar);
        return ((EditText) bar.getChildAt(2)).getText().toString();
    }

    /** The texts of the editor's toasts shown now, one a line. */
    public static String toasts(SheetsFragment sheets) {
        ViewGroup box = sheets.requireView().findViewById(R.id.sh_toasts);
        StringBuilder out = new StringBuilder();
        // Each toast's text ends with a line break, so contains checks can match any single toast.
        for (int i = 0; i < box.getChildCount(); i++) out.append(((TextView) box.getChildAt(i)).getText()).append('\n');
        return out.toString();
    }

    public static void idle() {
        // Runs the tasks already queued on the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until [probe] gives a value (engine work runs on its own thread), at most 30 s. */
    public static <T> T waitFor(java.util.function.Supplier<T> probe) throws Exception {
        // 600 rounds with a 50 ms sleep give the 30 s limit. A null from the probe means not yet,
        // which is why probes answer true or null instead of false.
        for (int i = 0; i < 600; i++) {
            idle();
            T v = probe.get();
            if (v != null) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
