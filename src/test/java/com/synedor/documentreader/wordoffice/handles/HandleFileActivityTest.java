/*
 * Drives HandleFileActivity with VIEW and SEND intents built around files written into the app's
 * external files directory, then follows the activity it starts. One test checks the extras handed
 * to AppActivity for a .docx, another checks that e-book types resolve to the handler and reach
 * EbookViewActivity, and the third follows an .odt and a .csv into their editors and reads the
 * search status. searchIn serves the third test: it checks resolution, runs the handler, launches
 * AppActivity with the intent the handler started, then opens the editor's search bar and returns
 * its status text.
 */
package com.synedor.documentreader.wordoffice.handles;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.briteto.EbookViewActivity;
import com.synedor.documentreader.wordoffice.AppActivity;
import com.synedor.documentreader.wordoffice.R;
import com.sysafen.ezteditor.core.ui.FindReplaceBar;
import com.sysafen.ezteditor.feature.editor.EditorFragment;
import com.sysafen.ezteditor.feature.sheets.SheetsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.find;
import static com.sysafen.ezteditor.feature.sheets.SheetsEditTest.waitFor;

/**
 * Opening a Word file from another app: the system sends HandleFileActivity a VIEW intent for the
 * .docx; it copies the file into its cache, waits for the remote config, skips the entry ad (none
 * loaded) and hands the copy to the office screen, AppActivity, then closes. An e-book goes to
 * the e-book viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleFileActivityTest {

    @Test
    public void viewedDocxOpensInTheOfficeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File docx = new File(app.getExternalFilesDir(null), "letter.docx");
        // The .docx is a zip with a single word/document.xml entry holding an empty document
        // element; only its name, size and cached copy are checked, not its contents.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document/>".getBytes("UTF-8"));
        }
        // The intent carries the full OOXML word-processing MIME type, the type an outside app
        // would send with the data URI.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(docx),
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

        HandleFileActivity activity = Robolectric.buildActivity(HandleFileActivity.class, view).setup().get();
        // Idling the main looper lets the steps HandleFileActivity posts run to the end before the
        // started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("HandleFileActivity started nothing", started);
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        // The filePath extra points at a copy in the cache directory with the same name, not at
        // the original under external files.
        File copy = new File(started.getStringExtra("filePath"));
        assertEquals(new File(app.getCacheDir(), "letter.docx").getAbsolutePath(), copy.getAbsolutePath());
        // fileSize must equal the length of the source, and the default of -1 makes a missing
        // extra fail the check.
        assertEquals(docx.length(), started.getLongExtra("fileSize", -1));
        assertEquals("letter.docx", started.getStringExtra("fileName"));
        assertTrue(started.getBooleanExtra("from_handle", false));
        assertTrue(activity.isFinishing());
    }

    /**
     * An e-book opened from another app by a premium user (no ads to wait for): the e-book viewer
     * shows it, and back closes the viewer at once. A .mobi opened and an .rtf shared with their
     * types find this screen too and reach the viewer; a picture finds nothing.
     */
    @Test
    public void viewedEpubClosesOnBackForAPremiumUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Premium is stored as the int 1 in the preferences file named after the app_name string;
        // commit writes it synchronously, so the value is in place before the activity is built.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("Premium", 1).commit();
        File epub = new File(app.getExternalFilesDir(null), "novel.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            // The EPUB is a zip whose only entry is "mimetype", holding the EPUB MIME type.
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes("UTF-8"));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(epub), "application/epub+zip");
        HandleFileActivity activity = Robolectric.buildActivity(HandleFileActivity.class, view).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("HandleFileActivity started nothing", started);
        assertEquals(EbookViewActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is passed straight to EbookViewActivity, so the viewer gets exactly
        // the extras the handler set.
        EbookViewActivity viewer = Robolectric.buildActivity(EbookViewActivity.class, started).setup().get();
        // One back press followed by an idle must leave the viewer finishing, with no ad step in
        // between for this premium user.
        viewer.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());

        File mobi = new File(app.getExternalFilesDir(null), "voyage.mobi");
        // The Palm database header is 78 bytes long, with the type and creator fields at offset
        // 60, so "BOOKMOBI" there with zeros elsewhere makes a minimal .mobi.
        byte[] header = new byte[78];
        System.arraycopy("BOOKMOBI".getBytes("US-ASCII"), 0, header, 60, 8);
        java.nio.file.Files.write(mobi.toPath(), header);
        File rtf = new File(app.getExternalFilesDir(null), "memo.rtf");
        java.nio.file.Files.write(rtf.toPath(), "{\\rtf1\\ansi Harbour opens at six.\\par}".getBytes("US-ASCII"));
        // The .mobi arrives by VIEW with a data URI and the .rtf by SEND with the file in
        // EXTRA_STREAM, so both intent shapes are routed through the handler.
        for (Intent other : new Intent[]{new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mobi), "application/x-mobipocket-ebook"),
                new Intent(Intent.ACTION_SEND).setType("text/rtf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(rtf))}) {
            android.content.pm.ResolveInfo found = app.getPackageManager().resolveActivity(other, 0);
            // When nothing resolves, the intent's MIME type is compared in place of the activity
            // name, so the failure message names the type that found no match.
            assertEquals(HandleFileActivity.class.getName(), found == null ? other.getType() : found.activityInfo.name);
            HandleFileActivity handler = Robolectric.buildActivity(HandleFileActivity.class, other).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(EbookViewActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        }
        // A SEND carrying image/png resolves to no activity at all, so the handler's filters do
        // not take every shared type.
        assertNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SEND).setType("image/png"), 0));
    }

    /**
     * Another app opens an .odt (VIEW) and shares a .csv (SEND) with their MIME types: the system
     * finds HandleFileActivity for both, and it hands them to the Word and sheet editors, whose
     * search finds their text.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void openedOdtAndSharedCsvShowInTheirEditors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File odt = new File(app.getExternalFilesDir(null), "harbour.odt");
        try (OdfTextDocument doc = OdfTextDocument.newTextDocument()) {
            doc.addText("Harbour opens at six.");
            doc.newParagraph().addContent("Ferries leave hourly.");
            doc.save(odt);
        }
        File csv = new File(app.getExternalFilesDir(null), "tides.csv");
        // The CSV has three rows: a header, a numeric row and a text row, so "Low tide" sits in
        // column A of the third row, which is why the expected status names Sheet1!A3.
        java.nio.file.Files.write(csv.toPath(), "time,height\n06:00,3.2\nLow tide,0.4\n".getBytes("UTF-8"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(odt), "application/vnd.oasis.opendocument.text");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(csv));

        // A single match reads "1 of 1"; the sheet editor also appends the cell reference and its
        // content after a separator.
        assertEquals("1 of 1", searchIn(view, EditorFragment.class, "Ferries"));
        assertEquals("1 of 1 · Sheet1!A3 • Low tide", searchIn(send, SheetsFragment.class, "Low tide"));
    }

    /** Resolves [sent] as the system does, starts the screens it leads to and searches the editor for [word]. */
    private static String searchIn(Intent sent, Class<?> editor, String word) throws Exception {
        // resolveActivity with flags 0 checks the manifest's intent filters the way the system
        // would before launching.
        android.content.pm.ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0);
        assertEquals(HandleFileActivity.class.getName(), found == null ? sent.getType() : found.activityInfo.name);
        HandleFileActivity handler = Robolectric.buildActivity(HandleFileActivity.class, sent).setup().get();
        // waitFor keeps polling until the handler has started something and returns that intent,
        // which then launches AppActivity with the handler's extras.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, waitFor(() -> shadowOf(handler).getNextStartedActivity())).setup().get();
        // The first fragment in AppActivity's fragment manager is read as the editor, and the next
        // line confirms its class.
        View root = activity.getSupportFragmentManager().getFragments().get(0).requireView();
        assertTrue(editor.isInstance(activity.getSupportFragmentManager().getFragments().get(0)));
        // The search button is found by its content description, which comes from the editor
        // core's string resources.
        String search = activity.getString(com.sysafen.ezteditor.core.ui.R.string.search_document);
        ArrayList<View> views = new ArrayList<>();
        // The lambda returns null until the button exists and is shown, which keeps waitFor
        // waiting; the result of performClick ends the wait once the button has been clicked.
        waitFor(() -> {
            root.findViewsWithText(views, search, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return views.isEmpty() || !views.get(0).isShown() ? null : views.get(0).performClick();
        });
        // find locates the FindReplaceBar under the editor's root, and setting the word in its
        // EditText starts the search.
        View bar = find(root, FindReplaceBar.class);
        ((EditText) find(bar, EditText.class)).setText(word);
        ArrayList<View> status = new ArrayList<>();
        return waitFor(() -> {
            // The status is the first text in the bar that contains " of ", such as "1 of 1";
            // until it appears the lambda returns null and waitFor keeps polling.
            bar.findViewsWithText(status, " of ", View.FIND_VIEWS_WITH_TEXT);
            return status.isEmpty() ? null : ((android.widget.TextView) status.get(0)).getText().toString();
        });
    }
}
