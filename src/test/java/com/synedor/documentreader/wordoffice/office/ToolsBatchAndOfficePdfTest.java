/*
 * Exercises the Tools tab's conversion screens on files written with POI and odfdom, using helpers
 * from ToolsConversionRouteTest to open the tab, tap a card, pick files and get the screen that
 * opens. setUp installs PremiumAccess in the AI premium registry and gives each test a fresh
 * WorkManager bound to its own application. The tests wait with idleUntil for panels and messages
 * to appear, and several read the output files under the files directory's converted folder. Two
 * tests call OfficeToPdfJobs directly through runBlocking to queue and watch export jobs without
 * the UI, while convert and assertOpenAndShareShown are shared by the format tests.
 */
package com.synedor.documentreader.wordoffice.office;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import android.net.Uri;
import androidx.work.Configuration;
import com.sysafen.ezteditor.core.engine.OfficePdfJobHandle;
import com.sysafen.ezteditor.core.engine.OfficePdfJobSnapshot;
import com.sysafen.ezteditor.core.engine.OfficePdfJobState;
import com.sysafen.ezteditor.core.engine.OfficePdfOptions;
import com.sysafen.ezteditor.core.engine.OfficeToPdfJobs;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;
import com.sysafen.ezteditor.feature.convert.OfficeToPdfFragment;
import com.sysafen.ezteditor.feature.formatconvert.BatchFormatConvertFragment;
import com.sysafen.ezteditor.feature.formatconvert.FormatConvertFragment;
import com.sysafen.ezteditor.feature.smartactions.AiPremiumAccessRegistry;

import app.premium.PremiumAccess;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.odftoolkit.odfdom.dom.style.props.OdfTextProperties;
import org.odftoolkit.odfdom.incubator.doc.text.OdfTextSpan;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;

import static com.synedor.documentreader.wordoffice.office.ToolsConversionRouteTest.find;
import static com.synedor.documentreader.wordoffice.office.ToolsConversionRouteTest.openTools;
import static com.synedor.documentreader.wordoffice.office.ToolsConversionRouteTest.pick;
import static com.synedor.documentreader.wordoffice.office.ToolsConversionRouteTest.screenOf;
import static com.synedor.documentreader.wordoffice.office.ToolsConversionRouteTest.tapCard;
import static com.sysafen.ezteditor.PdfConvertActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Batch convert behind its reward gate, Office to PDF, format conversion and two single conversions
 * in a row, from the Tools tab on files made with POI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ToolsBatchAndOfficePdfTest {

    /**
     * The current test's application, set in setUp and used for files, preferences and broadcasts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The registry is filled before any screen opens, so the premium checks in the feature
        // modules go through the app's PremiumAccess.
        AiPremiumAccessRegistry.install(PremiumAccess.INSTANCE);
        // WorkManager is a process singleton that would outlive the previous test's application
        // (and its files folder): this test's application gets its own, as App.onCreate gives it.
        java.lang.reflect.Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        // setAccessible lets the static sDefaultInstance field be written from outside
        // WorkManagerImpl.
        instance.setAccessible(true);
        instance.set(null, null);
        // The delegate is cleared too, so no instance from a previous test can be handed back
        // after initialize.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    /** A .docx of one paragraph per line, made with POI in the cache. */
    static File docx(String name, String... lines) throws Exception {
        // Inputs are made in the cache directory, while the tools write their outputs under
        // filesDir/converted.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
            // Each line becomes one paragraph with a single run; for example, docx("plan.docx",
            // "Plan for June.") holds exactly one paragraph.
            for (String line : lines) doc.createParagraph().createRun().setText(line);
            doc.write(out);
        }
        return file;
    }

    @Test
    public void batchAsksForARewardThatNeverFillsAndPremiumConvertsTwoFiles() throws Exception {
        File first = docx("minutes.docx", "Minutes of the May meeting.", "Budget approved.");
        File second = docx("plan.docx", "Plan for June.");
        MainActivity main = openTools();
        tapCard(main, "Batch convert");
        // button1 is the dialog's positive button, and tapping it asks for a rewarded video.
        View watch = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        watch.performClick();
        // No rewarded ad loads in the test, so the wait ends with the toast saying no video is
        // available.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No video is available right now", ShadowToast.getTextOfLatestToast());

        // A paid user (set by code, as only a test may) passes the gate.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("Premium", 1).commit();
        tapCard(main, "Batch convert");
        // pick hands both files to the card's picker, and screenOf returns the fragment that then
        // opened.
        Fragment screen = screenOf(pick(main, first, second));
        assertTrue("opened " + screen, screen instanceof BatchFormatConvertFragment);
        View root = screen.requireView();
        RecyclerView list = root.findViewById(R.id.formatconvert_batch_list);
        // The list fills asynchronously, so the test waits for both rows before reading them.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Both files show, the formats under their label, and no hint stands in for words.
        assertTrue("both rows show", Taps.shown(root, "minutes.docx") != null && Taps.shown(root, "plan.docx") != null);
        assertNotNull(Taps.shown(root, main.getString(R.string.formatconvert_target_hint)));
        // shownHint finding nothing shows that no empty field is displaying its hint in place of
        // text.
        assertNull(shownHint(root));

        // A single ODT choice applies to both files before Start is tapped.
        Taps.tap(root, "ODT");
        Taps.tap(root, main.getString(R.string.formatconvert_start));
        View done = root.findViewById(R.id.formatconvert_batch_complete_panel);
        idleUntil(done::isShown);
        String summary = ((TextView) root.findViewById(R.id.formatconvert_batch_complete_summary)).getText().toString();
        assertEquals("2 converted, 0 failed, 0 cancelled", summary);
        assertNotNull(Taps.shown(done, main.getString(R.string.formatconvert_batch_complete_title)));
        assertNull(shownHint(root));
        // Outputs keep the source's base name with the new extension; for example, minutes.docx
        // becomes converted/minutes.odt.
        assertTrue(new File(app.getFilesDir(), "converted/minutes.odt").isFile() && new File(app.getFilesDir(), "converted/plan.odt").isFile());

        // Share all hands both .odt files to the share sheet through the host.
        Taps.tap(root, main.getString(R.string.formatconvert_batch_share_all));
        // The share goes out as a chooser whose EXTRA_INTENT holds the SEND_MULTIPLE intent with
        // both files as streams.
        Intent chooser = shadowOf(screen.requireActivity()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** The hint of a shown, empty text view under {@code v} (a hint read in place of words), or null. */
    private static CharSequence shownHint(View v) {
        // A view that is not shown, together with everything under it, is skipped, since isShown
        // is false whenever an ancestor is hidden.
        if (!v.isShown()) return null;
        // Only a TextView with no text and a non-null hint counts, because its hint is then what a
        // reader sees.
        if (v instanceof TextView && ((TextView) v).length() == 0 && ((TextView) v).getHint() != null) return ((TextView) v).getHint();
        // Children are searched depth first and the first hint found is returned; for a view that
        // is not a ViewGroup the loop does not run.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CharSequence hint = shownHint(((ViewGroup) v).getChildAt(i));
            if (hint != null) return hint;
        }
        return null;
    }

    @Test
    public void officeToPdfCardShowsTheDocumentAndStartRunsTheExport() throws Exception {
        File doc = docx("letter.docx", "Dear team,", "The office moves on Monday.");
        MainActivity main = openTools();
        tapCard(main, "Office to PDF");
        Fragment screen = screenOf(pick(main, doc));
        assertTrue("opened " + screen, screen instanceof OfficeToPdfFragment);
        View root = screen.requireView();
        TextView name = root.findViewById(R.id.office_pdf_file_name);
        // The file name and the options panel fill in later, so both are awaited before the first
        // checks.
        idleUntil(() -> "letter.docx".contentEquals(name.getText()) && root.findViewById(R.id.office_pdf_options_panel).isShown());
        assertEquals("letter.docx", name.getText().toString());
        assertOpenAndShareShown(root, false);

        Taps.tap(root, "Convert to PDF");
        View result = root.findViewById(R.id.office_pdf_result_panel);
        idleUntil(result::isShown);
        // The output name swaps the .docx extension for .pdf.
        assertEquals("Saved as letter.pdf", ((TextView) root.findViewById(R.id.office_pdf_result_msg)).getText().toString());
        assertOpenAndShareShown(root, true);
        Taps.tap(root, "Share");
        // Share also starts a chooser, and the intent it wraps is a single SEND.
        Intent send = shadowOf(screen.requireActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    /**
     * Office to PDF: two files queued while storage is low, the first one not a document; once
     * storage is back the first fails and the second is still converted.
     */
    @Test
    public void officeToPdfJobAfterAFailedOneStillConverts() throws Exception {
        // The sticky storage-low broadcast is sent before enqueueing, so both jobs are still
        // waiting when storage comes back.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        File notes = new File(app.getCacheDir(), "notes.docx");
        // writeString gives plain text a .docx name, which the export cannot read as a document,
        // so this job is the one that fails.
        java.nio.file.Files.writeString(notes.toPath(), "not a document");
        OfficePdfJobHandle broken = enqueue(notes);
        OfficePdfJobHandle letter = enqueue(docx("letter.docx", "Dear team,"));
        // The low broadcast is removed before OK is sent, so no sticky low state is left behind.
        app.removeStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_OK));
        // Only the second job is awaited; by then the first is expected to have ended as FAILED,
        // and the failure must not have stopped the second one.
        idleUntil(() -> snapshot(letter).isFinished());
        assertEquals(OfficePdfJobState.FAILED, snapshot(broken).getState());
        assertEquals("letter.pdf", snapshot(letter).getResultName());
    }

    private OfficePdfJobHandle enqueue(File file) throws InterruptedException {
        // runBlocking on an empty context runs the suspending enqueue from Java on this thread and
        // returns its handle; c is the continuation Kotlin passes into the lambda.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> OfficeToPdfJobs.INSTANCE.enqueue(app, Uri.fromFile(file), new OfficePdfOptions(), c));
    }

    private OfficePdfJobSnapshot snapshot(OfficePdfJobHandle job) {
        try {
            // first takes the current value of the job's flow, so each call returns the state at
            // that moment, and idleUntil keeps calling it until the job finishes.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, c) -> FlowKt.first(OfficeToPdfJobs.INSTANCE.observe(app, job.getId()), c));
        } catch (InterruptedException e) {
            // An interrupt is rethrown as an AssertionError, so snapshot can be called from
            // lambdas that declare no checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A workbook with no sheet ticked: the screen says so and Convert waits; Select all ends it. */
    @Test
    public void officeToPdfSaysWhenNoSheetIsTicked() throws Exception {
        File book = new File(app.getCacheDir(), "budget.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(book)) {
            // Two sheets with one cell each give the screen more than one sheet to tick.
            workbook.createSheet("Spring").createRow(0).createCell(0).setCellValue("Rent");
            workbook.createSheet("Summer").createRow(0).createCell(0).setCellValue("Trip");
            workbook.write(out);
        }
        MainActivity main = openTools();
        tapCard(main, "Office to PDF");
        View root = screenOf(pick(main, book)).requireView();
        idleUntil(() -> root.findViewById(R.id.office_pdf_sheet_options).isShown());
        String none = main.getString(R.string.office_pdf_no_selection);
        // The screen opens with a selection, so the no-selection message stays absent until Clear
        // all is tapped.
        assertNull(Taps.shown(root, none));

        Taps.tap(root, main.getString(R.string.office_pdf_clear_all));
        idleUntil(() -> Taps.shown(root, none) != null);
        // With no sheet ticked, the start button is disabled as well as the message being shown.
        assertFalse(root.findViewById(R.id.office_pdf_btn_start).isEnabled());
        Taps.tap(root, main.getString(R.string.office_pdf_select_all));
        idleUntil(() -> Taps.shown(root, none) == null);
        assertTrue(root.findViewById(R.id.office_pdf_btn_start).isEnabled());
    }

    /**
     * Format conversion from the Hancom card: the screen starts on its choice of formats
     * (no progress, nothing to open); PDF picked and started, the finished file alone brings
     * Open and Share, and Open hands the .pdf on.
     */
    @Test
    public void formatConversionShowsOpenAndShareOnlyWhenFinished() throws Exception {
        File doc = docx("notes.docx", "Notes for the trip.");
        MainActivity main = openTools();
        tapCard(main, "Hancom documents");
        Fragment screen = screenOf(pick(main, doc));
        assertTrue("opened " + screen, screen instanceof FormatConvertFragment);
        View root = screen.requireView();
        // The target radios are added after the file loads, so the wait ends once the group has at
        // least one child.
        idleUntil(() -> ((RadioGroup) root.findViewById(R.id.formatconvert_target_group)).getChildCount() > 0);
        assertFalse(root.findViewById(R.id.formatconvert_progress_card).isShown());
        assertOpenAndShareShown(root, false);

        // A radio's label joins the format and its description with two spaces, a middle dot and
        // two spaces.
        Taps.tap(root, "PDF  ·  " + main.getString(R.string.formatconvert_desc_pdf));
        Taps.tap(root, main.getString(R.string.formatconvert_start_target, "PDF"));
        View result = root.findViewById(R.id.formatconvert_result_card);
        // Waiting for the result card to show and the progress card to be gone ensures the
        // conversion has ended.
        idleUntil(() -> result.isShown() && !root.findViewById(R.id.formatconvert_progress_card).isShown());
        assertEquals(main.getString(R.string.formatconvert_success_title),
                ((TextView) root.findViewById(R.id.formatconvert_result_title)).getText().toString());
        assertOpenAndShareShown(root, true);
        Taps.tap(root, "Open");
        Intent opened = shadowOf(screen.requireActivity()).getNextStartedActivity();
        // The opened intent's data must end in .pdf, showing that Open hands on the converted file
        // rather than the source.
        assertTrue(String.valueOf(opened), opened != null && String.valueOf(opened.getData()).endsWith(".pdf"));
    }

    /** Open and Share are shown when, and only when, the conversion is {@code finished}. */
    private static void assertOpenAndShareShown(View root, boolean finished) {
        // The message names the button, and presence is compared with finished both ways: shown
        // when finished, absent otherwise.
        assertEquals("Open", finished, Taps.shown(root, "Open") != null);
        assertEquals("Share", finished, Taps.shown(root, "Share") != null);
    }

    @Test
    public void twoConversionsInARowEachConvertTheirOwnFile() throws Exception {
        File letter = docx("letter.docx", "Dear team,");
        File budget = new File(app.getCacheDir(), "budget2.xls");
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(budget)) {
            // A single numeric cell of 42 is read back after conversion to show that values
            // survive the move from .xls to .xlsx.
            wb.createSheet("Costs").createRow(0).createCell(0).setCellValue(42);
            wb.write(out);
        }
        MainActivity main = openTools();
        // Both conversions run from the same MainActivity, and each must return its own file's
        // name, so the second does not reuse the first one's input or result.
        assertEquals("letter.pdf", convert(main, "Hancom documents", letter, "PDF"));
        assertEquals("budget2.xlsx", convert(main, "Legacy Office to new", budget, "XLSX"));
        try (XSSFWorkbook converted = new XSSFWorkbook(new File(app.getFilesDir(), "converted/budget2.xlsx"))) {
            // A delta of 0 demands the exact value.
            assertEquals(42, converted.getSheet("Costs").getRow(0).getCell(0).getNumericCellValue(), 0);
        }
    }

    /** OpenDocument and Office: a .docx of two paragraphs, one with a bold run, becomes an .odt holding both. */
    @Test
    public void odfCardTurnsADocxIntoAnOdt() throws Exception {
        File letter = new File(app.getCacheDir(), "letter.docx");
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(letter)) {
            doc.createParagraph().createRun().setText("Dear team,");
            XWPFParagraph second = doc.createParagraph();
            second.createRun().setText("We move on ");
            second.createRun().setText("Monday");
            // Only the second run of the second paragraph is bold, so the .odt should hold exactly
            // one styled span, around "Monday".
            second.getRuns().get(1).setBold(true);
            doc.write(out);
        }
        assertEquals("letter.odt", convert(openTools(), "OpenDocument and Office", letter, "ODT"));
        try (OdfTextDocument odt = OdfTextDocument.loadDocument(new File(app.getFilesDir(), "converted/letter.odt"))) {
            // text:p elements count the paragraphs, and each paragraph's text content joins its
            // runs, so "We move on " plus "Monday" reads as one sentence.
            NodeList paragraphs = odt.getContentRoot().getElementsByTagName("text:p");
            assertEquals(2, paragraphs.getLength());
            assertEquals("Dear team,", paragraphs.item(0).getTextContent());
            assertEquals("We move on Monday", paragraphs.item(1).getTextContent());
            OdfTextSpan bold = (OdfTextSpan) odt.getContentRoot().getElementsByTagName("text:span").item(0);
            assertEquals("Monday", bold.getTextContent());
            assertEquals("bold", bold.getProperty(OdfTextProperties.FontWeight));
        }
    }

    /** OpenDocument and Office: an .odt made with odfdom becomes a .docx; a .docx named .odt is refused with why. */
    @Test
    public void odfCardTurnsAnOdtIntoADocx() throws Exception {
        File memo = new File(app.getCacheDir(), "memo.odt");
        try (OdfTextDocument odt = OdfTextDocument.newTextDocument()) {
            odt.addText("Memo for Friday.");
            odt.newParagraph().addContent("Bring the keys.");
            odt.save(memo);
        }
        MainActivity main = openTools();
        assertEquals("memo.docx", convert(main, "OpenDocument and Office", memo, "DOCX"));
        try (XWPFDocument docx = new XWPFDocument(new java.io.FileInputStream(new File(app.getFilesDir(), "converted/memo.docx")))) {
            assertEquals("Memo for Friday.", docx.getParagraphs().get(0).getText());
            assertEquals("Bring the keys.", docx.getParagraphs().get(1).getText());
        }
        File misnamed = new File(app.getCacheDir(), "minutes.odt");
        // A real .docx copied under an .odt name is refused, with a message that begins "Not a
        // readable .odt".
        java.nio.file.Files.copy(docx("minutes.docx", "Minutes.").toPath(), misnamed.toPath());
        assertTrue(convert(main, "OpenDocument and Office", misnamed, "DOCX").startsWith("Not a readable .odt"));
    }

    /** The tool card [card] on [file], its target [ext] chosen and started: the result's name, or why it failed. */
    private static String convert(MainActivity main, String card, File file, String ext) throws Exception {
        tapCard(main, card);
        View root = screenOf(pick(main, file)).requireView();
        RadioGroup targets = root.findViewById(R.id.formatconvert_target_group);
        idleUntil(() -> targets.getChildCount() > 0);
        // Each radio's text starts with its extension followed by a space, so "DOC " would match
        // only the DOC radio and never "DOCX  ·  ...".
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (((TextView) targets.getChildAt(i)).getText().toString().startsWith(ext + " ")) targets.getChildAt(i).performClick();
        }
        // formatconvert_primary is the start button shared by the format screens.
        root.findViewById(R.id.formatconvert_primary).performClick();
        TextView message = root.findViewById(R.id.formatconvert_result_message);
        // The wait needs a shown result card and a non-empty message, so the returned text is
        // either the result's name or the reason it failed.
        idleUntil(() -> root.findViewById(R.id.formatconvert_result_card).isShown() && message.length() > 0);
        return message.getText().toString();
    }
}
