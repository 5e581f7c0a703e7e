/*
 * Runs actions through the real smart-actions bottom sheet inside a Robolectric activity. A Host
 * fragment hands the sheet a document context and a snapshot pointing at a file in the cache
 * directory. Each test clicks an action row and then Run, waits for the Open button, and inspects
 * the single file written under files/smart-actions; the unpaid test inspects the unlock dialog
 * instead. Helpers search the sheet's dialog view tree by text or hint, click the nearest
 * clickable ancestor, and pump the main looper, polling because results appear after the click
 * returns.
 */
package com.sysafen.ezteditor.feature.smartactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.premium.PremiumAccess;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import kotlin.coroutines.Continuation;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The smart-actions sheet runs an action from its Run button: an on-device one makes its new file
 * (Protect with the password typed in its field), a review action its Word report, a premium AI one
 * is held at the unlock prompt while the user has not paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartActionsSheetRunTest {

    /** The editor's part: one Word document, with its author in the package's properties. */
    public static class Host extends Fragment implements SmartActionsHost {
        /**
         * The file the snapshot points at. Tests replace it with an ODT, or overwrite it with a
         * freshly written Word document, before running an action.
         */
        File source;
        /**
         * Not final, so odtSource can switch the snapshot's extension, name and MIME type to
         * OpenDocument text.
         */
        String ext = "docx", mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        /**
         * Counts snapshot requests. The unpaid premium test relies on this staying zero to show
         * that no action began.
         */
        int snapshots;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // An empty layout is enough: the fragment only has to be attached so its child
            // fragment manager can host the sheet.
            return new FrameLayout(requireContext());
        }

        @Override
        public Object smartDocumentContext(Continuation<? super SmartDocumentContext> c) {
            // Always reports a docx context, whatever the source file currently is; only the
            // snapshot follows ext and mime.
            return new SmartDocumentContext(SmartDocumentFamily.WRITER, "Quarterly report", "docx",
                    48_000L, 12, 3_200, 19_000, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, -1,
                    "en", 0.9, "Quarterly report. Revenue grew in every region this quarter, led by exports.",
                    false, false, false, false, false);
        }

        @Override
        public Object smartDocumentSnapshot(SmartActionId id, Continuation<? super SmartDocumentSnapshot> c) {
            snapshots++;
            // Names the output after the report title plus the current extension, for example
            // "Quarterly report.odt" after odtSource.
            return new SmartDocumentSnapshot(source.getAbsolutePath(), "Quarterly report." + ext, mime,
                    SmartDocumentFamily.WRITER, ext);
        }

        /**
         * The remaining host callbacks do nothing, and no test inspects them.
         */
        @Override public void saveCurrentDocument() { }
        @Override public void shareSmartActionOutput(SmartActionOutput output) { }
        @Override public void openDocumentTools() { }
        @Override public void openSmartActionOutput(SmartActionOutput output) { }
        @Override public void enterEditMode() { }
        @Override public void enterReadMode() { }
    }

    private Application app;
    private Host host;
    private SmartActionsBottomSheet sheet;

    @Before
    public void openSheet() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As App.onCreate does; nothing here makes the user premium.
        AiPremiumAccessRegistry.install(PremiumAccess.INSTANCE);
        // The AI back-end is set to this machine: nothing may leave it.
        app.getSharedPreferences(AiOfficeRuntimeConfig.PREFS, 0).edit()
                .putString(AiOfficeRuntimeConfig.KEY_BASE_URL, "https://127.0.0.1:9/").commit();
        // A minimal docx made of a document part plus core properties naming an author, which the
        // hidden-data cleanup is expected to remove.
        File doc = new File(app.getCacheDir(), "report.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(doc))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("docProps/core.xml"));
            zip.write("<cp:coreProperties><dc:creator>Jane Author</dc:creator></cp:coreProperties>".getBytes(StandardCharsets.UTF_8));
        }
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup(), so the activity is created with a MaterialComponents
        // theme, which Material widgets require when they are inflated.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        host = new Host();
        host.source = doc;
        // commitNow attaches the host synchronously, so its child fragment manager is ready for
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        SmartActionsBottomSheet.show(host.getChildFragmentManager(), true);
        // Runs the pending transaction so the sheet can be found by its tag.
        idle();
        sheet = (SmartActionsBottomSheet) host.getChildFragmentManager().findFragmentByTag("SmartActionsBottomSheet");
        assertNotNull("the sheet did not open", sheet);
    }

    @Test
    public void localActionMakesItsFileFromTheSheet() throws Exception {
        // The "Inspect hidden data" row runs as SANITIZE, as the usage count at the end confirms.
        click(await("Inspect hidden data"));
        click(await("Run"));
        await("Open");

        // Exactly one file in the output folder means this run wrote a single output.
        File[] made = new File(app.getFilesDir(), "smart-actions").listFiles();
        assertTrue("no new file", made != null && made.length == 1);
        String core = entry(made[0], "docProps/core.xml");
        // The author must be gone from the output's core properties; the failure message prints
        // the whole part.
        assertFalse("the author is still there: " + core, core.contains("Jane Author"));
        // Running an action from the sheet also records one use of it in the personalization
        // store.
        assertEquals(1, new SmartPersonalizationStore(app).usage(SmartActionId.SANITIZE));
    }

    /** Compress on an OpenDocument text keeps its leading mimetype entry stored, as ODF readers need. */
    @Test
    public void compressKeepsAnOdtMimetypeStored() throws Exception {
        // Switching the source first means the snapshot handed to Compress is the ODT.
        odtSource();
        click(await("Compress"));
        click(await("Run"));
        await("Open");
        assertMimetypeStored();
    }

    /** So does the hidden-data cleanup of an OpenDocument text. */
    @Test
    public void hiddenDataCleanupKeepsAnOdtMimetypeStored() throws Exception {
        odtSource();
        click(await("Inspect hidden data"));
        click(await("Run"));
        await("Open");
        assertMimetypeStored();
    }

    @Test
    public void protectWritesACopyOpenedOnlyWithThePassword() throws Exception {
        click(await("Protect with password"));
        click(await("Run"));
        // Run with an empty password field stops at this message without writing a file, and Back
        // returns to the action list.
        await("Enter a password first.");
        click(await("Back"));

        click(await("Protect with password"));
        ((TextView) await("Password")).setText("s3cret pass");
        // The password field was found through its hint, because find matches hints as well as
        // text.
        click(await("Run"));
        await("Open");
        File[] made = new File(app.getFilesDir(), "smart-actions").listFiles();
        assertTrue("no new file", made != null && made.length == 1);
        // The protected copy is an OLE2 container holding an encrypted package, so POI can read
        // its encryption info and test passwords against it without decrypting the content.
        try (POIFSFileSystem fs = new POIFSFileSystem(made[0], true)) {
            Decryptor decryptor = Decryptor.getInstance(new EncryptionInfo(fs));
            assertFalse(decryptor.verifyPassword("wrong"));
            assertTrue(decryptor.verifyPassword("s3cret pass"));
        }
    }

    @Test
    public void reviewReportIsAWordDocumentTitledByTheAction() throws Exception {
        click(await("Accessibility check"));
        click(await("Run"));
        await("Open");

        File[] made = new File(app.getFilesDir(), "smart-actions").listFiles();
        assertTrue("no report", made != null && made.length == 1);
        try (org.apache.poi.xwpf.usermodel.XWPFDocument report =
                new org.apache.poi.xwpf.usermodel.XWPFDocument(new FileInputStream(made[0]))) {
            // The report opens with the action's label as a paragraph, followed by at least two
            // more paragraphs.
            assertEquals("Accessibility check", report.getParagraphs().get(0).getText());
            assertTrue(report.getParagraphs().size() > 2);
        }
    }

    @Test
    public void paidSummaryComesFromTheAiOfficeServer() throws Exception {
        // Overwrites the source with a real Word document of four one-sentence paragraphs, giving
        // the server text to summarize.
        try (org.apache.poi.xwpf.usermodel.XWPFDocument doc = new org.apache.poi.xwpf.usermodel.XWPFDocument();
                FileOutputStream out = new FileOutputStream(host.source)) {
            for (String line : new String[] {"Quarterly report.", "Revenue grew in every region.", "Exports led.", "Costs stayed flat."}) {
                doc.createParagraph().createRun().setText(line);
            }
            doc.write(out);
        }
        // Paid by code, as only a test may.
        app.getSharedPreferences(app.getString(com.synedor.documentreader.wordoffice.R.string.app_name), 0).edit().putInt("Premium", 1).commit();
        // This server keeps the first three sentences of a summary. The sheet must therefore show
        // "Quarterly report. Revenue grew in every region. Exports led." and leave out "Costs
        // stayed flat.".
        aioffice.AiOfficeServer server = AiOfficeBackEndTest.serveAtThisMachine(app);
        try {
            click(await("Summarize"));
            click(await("Run"));
            await("Open");
            StringBuilder shown = new StringBuilder();
            // Collects every text in the sheet so that a failure shows what was actually
            // displayed.
            texts(sheet.getDialog().getWindow().getDecorView(), shown);
            assertTrue(shown.toString(), shown.indexOf("Quarterly report. Revenue grew in every region. Exports led.") >= 0);
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running for
            // later tests.
            AiOfficeBackEndTest.stop(server);
        }
    }

    @Test
    public void premiumActionWaitsAtTheUnlockPromptWhileUnpaid() throws Exception {
        // This test never sets the premium flag, so Run must stop at the unlock prompt.
        click(await("Summarize"));
        click(await("Run"));
        idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing, and it must not be the sheet's own dialog.
        assertTrue("no unlock prompt", prompt != null && prompt.isShowing() && prompt != sheet.getDialog());
        assertNotNull(find(prompt.getWindow().getDecorView(), app.getString(com.synedor.documentreader.wordoffice.R.string.smart_ai_premium_title)));
        // Zero snapshots means the action never began. The zero usage count and the missing Open
        // button confirm that nothing ran.
        assertEquals("the action ran", 0, host.snapshots);
        assertEquals(0, new SmartPersonalizationStore(app).usage(SmartActionId.SUMMARY));
        assertNull(find(sheet.getDialog().getWindow().getDecorView(), "Open"));
    }

    private static void idle() {
        // Robolectric's main looper is paused, so queued tasks run only when it is idled here.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private View await(String text) throws InterruptedException {
        // Polls for up to ten seconds, idling the looper and sleeping 10 ms between searches. On
        // timeout, the error lists every text the sheet shows.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            View found = find(sheet.getDialog().getWindow().getDecorView(), text);
            if (found != null) return found;
            Thread.sleep(10);
        }
        StringBuilder shown = new StringBuilder();
        texts(sheet.getDialog().getWindow().getDecorView(), shown);
        throw new AssertionError("the sheet never showed \"" + text + "\"; it shows:" + shown);
    }

    /** Clicks [view], or the row holding it when the text itself takes no clicks. */
    private static void click(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        // performClick runs the listener, and idle then runs whatever the click posted.
        view.performClick();
        idle();
    }

    private static void texts(View view, StringBuilder into) {
        // Appends texts depth first, each after " | ", which is what await and the summary test
        // print on failure.
        if (view instanceof TextView) into.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares the TextView's CharSequence, which may be styled, with the plain
        // string. Matching on the hint finds an empty input field such as Password.
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(((TextView) view).getHint())))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Makes the host's document an .odt: its mimetype stored first, its content written unpacked. */
    private void odtSource() throws Exception {
        host.source = new File(app.getCacheDir(), "report.odt");
        host.ext = "odt";
        host.mime = "application/vnd.oasis.opendocument.text";
        // The mimetype entry's content is the MIME string itself, in ASCII.
        byte[] type = host.mime.getBytes(StandardCharsets.US_ASCII);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(host.source))) {
            ZipEntry mimetype = new ZipEntry("mimetype");
            // A STORED entry needs its size and CRC set before putNextEntry, otherwise
            // ZipOutputStream rejects it.
            mimetype.setMethod(ZipEntry.STORED);
            mimetype.setSize(type.length);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(type);
            mimetype.setCrc(crc.getValue());
            zip.putNextEntry(mimetype);
            zip.write(type);
            zip.setLevel(java.util.zip.Deflater.NO_COMPRESSION);
            zip.putNextEntry(new ZipEntry("content.xml"));
            // The repeated paragraph makes content.xml 6,051 bytes: 25 for the opening tag, 200
            // times 30 for the paragraphs, and 26 for the closing tag.
            zip.write(("<office:document-content>" + "<text:p>Revenue grew.</text:p>".repeat(200)
                    + "</office:document-content>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The one file the action made begins with its mimetype entry, stored. */
    private void assertMimetypeStored() throws Exception {
        File[] made = new File(app.getFilesDir(), "smart-actions").listFiles();
        assertTrue("no new file", made != null && made.length == 1);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(made[0]))) {
            // ZipInputStream reads entries in file order, so this is the entry written first.
            ZipEntry first = zip.getNextEntry();
            assertEquals("mimetype", first.getName());
            assertEquals(ZipEntry.STORED, first.getMethod());
        }
    }

    private static String entry(File zipFile, String name) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            // Reads only the named entry, fully, and decodes it as UTF-8. Reaching the end without
            // finding it fails the test.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (!e.getName().equals(name)) continue;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                zip.transferTo(bytes);
                return bytes.toString("UTF-8");
            }
        }
        throw new AssertionError("no " + name + " in " + zipFile);
    }
}
