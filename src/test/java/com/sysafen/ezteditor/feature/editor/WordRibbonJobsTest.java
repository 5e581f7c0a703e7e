/*
 * Drives the Word editor end to end under Robolectric on a 411×891 dp screen. Each test first
 * calls open, which writes a one-paragraph .docx to the cache dir, launches AppActivity with the
 * home list's extras and waits for the EditorFragment. open fills the shared file and editor
 * fields that ribbon, described and save read, so it must run before any of them. Edits are
 * checked by pressing save and re-reading the file with POI until a test-specific Check holds,
 * because the write is not finished when the click returns.
 */
package com.sysafen.ezteditor.feature.editor;

import static com.sysafen.ezteditor.feature.editor.WordEditorJobsTest.idle;
import static com.sysafen.ezteditor.feature.editor.WordEditorJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.synedor.documentreader.wordoffice.AppActivity;
import com.synedor.documentreader.wordoffice.Taps;
import com.sysafen.ezteditor.R;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFieldRun;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Word editor's ribbon (Insert → Link, Layout → footer page numbers) and its missing-font
 * banner, on a .docx tapped in the home list; saved files are read back with POI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WordRibbonJobsTest {

    /**
     * The .docx that open writes and save re-reads; each test instance gets its own value.
     */
    private File file;
    /**
     * Set by open's polling loop and still null until a test has called open.
     */
    private EditorFragment editor;

    @Test
    public void insertedLinkKeepsItsTextAndTarget() throws Exception {
        open("letter.docx", "Dear reader,", "Lato");
        ribbon(R.string.ed_tab_insert, R.string.ed_rb_link);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // edits walks the sheet depth-first, so the indexes follow layout order: the test takes
        // field 0 as the address and field 1 as the shown text.
        List<EditText> fields = edits(sheet.getWindow().getDecorView(), new ArrayList<>());
        fields.get(1).setText("the news");
        // Apply with no address keeps the sheet open for it.
        Taps.tap(sheet.getWindow().getDecorView(), editor.getString(R.string.ed_sh_apply));
        assertTrue(sheet.isShowing());
        fields.get(0).setText("example.com/news");
        Taps.tap(sheet.getWindow().getDecorView(), editor.getString(R.string.ed_sh_apply));

        // Polls until the saved file holds at least one hyperlink run; earlier reads may show the
        // document without the link yet.
        XWPFDocument saved = save(doc -> !links(doc).isEmpty());
        XWPFHyperlinkRun link = links(saved).get(0);
        assertEquals("the news", link.text());
        assertEquals("https://example.com/news", link.getHyperlink(saved).getURL());
    }

    @Test
    public void footerPageNumbersGiveAPageField() throws Exception {
        open("letter.docx", "Dear reader,", "Lato");
        ribbon(R.string.ed_tab_layout, R.string.ed_footer_page_numbers);
        XWPFDocument saved = save(doc -> !doc.getFooterList().isEmpty());
        List<String> fields = new ArrayList<>();
        for (XWPFParagraph p : saved.getFooterList().get(0).getParagraphs()) {
            // Instructions are trimmed so spaces around the field code don't affect the match.
            for (XWPFRun run : p.getRuns()) if (run instanceof XWPFFieldRun) fields.add(((XWPFFieldRun) run).getFieldInstruction().trim());
        }
        // Exactly one field, and it must be PAGE; a second field of any kind fails.
        assertEquals(List.of("PAGE"), fields);
        // The command's own label must not end up in the footer as literal text; the footer text
        // is the failure message.
        assertTrue(saved.getFooterList().get(0).getText(), !saved.getFooterList().get(0).getText().contains(editor.getString(R.string.ed_footer_page_numbers)));
    }

    @Test
    public void failedFontDownloadShowsTheBannersError() throws Exception {
        open("letter.docx", "Dear reader,", "Lato");
        View banner = editor.requireView().findViewById(R.id.missing_font_banner);
        // The document's only run asks for Lato, and the test waits for the missing-font banner to
        // appear before looking inside it.
        idleUntil(banner::isShown);
        ArrayList<View> download = new ArrayList<>();
        // The download control is found by its content description, not by its visible text.
        banner.findViewsWithText(download, editor.getString(R.string.missing_font_download), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        download.get(0).performClick();
        // No font provider is installed here: the download fails and the banner says so.
        String failed = editor.getString(R.string.missing_font_failed);
        idleUntil(() -> Taps.shown(banner, failed) != null);
        // Waits longer and checks again, so the error has to stay on the banner, not just flash
        // before something replaces it.
        idle(500);
        assertTrue("the error gave way to " + banner, Taps.shown(banner, failed) != null);
    }

    /** Read mode shows the page and none of the edit rows; Mode brings the editor's own bar. */
    @Test
    public void readModeGivesThePageTheScreen() throws Exception {
        open("letter.docx", "Dear reader,", "Lato");
        View root = editor.requireView();
        idle(300);
        // None of the four edit rows may be visible while the editor is in read mode.
        for (int row : new int[] {R.id.bottom_edit, R.id.bottom_sel, R.id.bottom_image, R.id.bottom_table}) {
            assertTrue(root.getResources().getResourceEntryName(row) + " shows", !root.findViewById(row).isShown());
        }
        float dp = root.getResources().getDisplayMetrics().density;
        // The page must fill more than half the root's height; the pixel height is divided by
        // density only to print dp in the message, and 891 is the configured screen height.
        assertTrue("the page gets " + root.findViewById(R.id.doc_view).getHeight() / dp + " of 891 dp",
                root.findViewById(R.id.doc_view).getHeight() > root.getHeight() / 2);
        // After Mode the quick bar must show while the bottom edit row stays hidden.
        Taps.tap(root, editor.getString(R.string.cd_mode));
        idle(300);
        assertTrue(root.findViewById(R.id.quickbar).isShown());
        assertTrue(!root.findViewById(R.id.bottom_edit).isShown());
    }

    // ---- Helpers ----

    /** A .docx of one paragraph [text] in [font], opened with the intent the home list's tap sends (FileOpenCallback). */
    private void open(String name, String text, String font) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed name in the cache dir, so an earlier file with the same name is overwritten.
        file = new File(app.getCacheDir(), name);
        // Both resources close at the end of the block, so the file is fully written before its
        // length is read for the intent.
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
            XWPFRun run = doc.createParagraph().createRun();
            run.setText(text);
            run.setFontFamily(font);
            doc.write(out);
        }
        Intent intent = new Intent(app, AppActivity.class)
                .putExtra("fileType", 2).putExtra("fileName", name).putExtra("fileExt", "docx")
                .putExtra("fileSize", file.length()).putExtra("filePath", file.getAbsolutePath());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        // Checks the fragments again on each poll; if more than one EditorFragment exists, the
        // last one listed wins, and loading counts as done once metaNow is non-null.
        idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof EditorFragment) editor = (EditorFragment) f;
            }
            return editor != null && editor.getViewModel$wordoffice().metaNow() != null;
        });
    }

    /** Edit mode, the ribbon, its tab [tab], then its command [command]. */
    private void ribbon(int tab, int command) throws Exception {
        // Each click is followed by idle so its effect is in place before the next view lookup.
        described(R.string.cd_mode).performClick();
        idle(300);
        described(R.string.cd_ribbon).performClick();
        idle(300);
        View ribbon = editor.requireView().findViewById(R.id.ribbon);
        // The tab and then the command are found by their label text, only inside the ribbon view.
        Taps.shown(ribbon, editor.getString(tab)).performClick();
        Taps.shown(ribbon, editor.getString(command)).performClick();
        idle(300);
    }

    /** The shown view described as string [id]. */
    private View described(int id) {
        ArrayList<View> found = new ArrayList<>();
        editor.requireView().findViewsWithText(found, editor.getString(id), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Hidden views with the same description are dropped; get(0) throws when no shown view
        // matches.
        found.removeIf(v -> !v.isShown());
        return found.get(0);
    }

    /**
     * Adds matches to into and returns it, so the recursive calls fill a single list.
     */
    private static List<EditText> edits(View v, List<EditText> into) {
        if (v instanceof EditText) into.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), into);
        return into;
    }

    /**
     * Looks only at the body's top-level paragraphs; links in tables, headers or footers are not
     * counted.
     */
    private static List<XWPFHyperlinkRun> links(XWPFDocument doc) {
        List<XWPFHyperlinkRun> links = new ArrayList<>();
        for (XWPFParagraph p : doc.getParagraphs()) {
            for (XWPFRun run : p.getRuns()) if (run instanceof XWPFHyperlinkRun) links.add((XWPFHyperlinkRun) run);
        }
        return links;
    }

    /**
     * Like a predicate but may throw, so POI calls inside it can fail and the poll simply tries
     * again.
     */
    interface Check {
        boolean test(XWPFDocument doc) throws Exception;
    }

    /** The top bar's save, then the file read back once [done] holds for what POI reads. */
    private XWPFDocument save(Check done) throws Exception {
        idle(300);
        described(R.string.save_document).performClick();
        // A one-slot array, because the lambda cannot assign a local variable.
        XWPFDocument[] back = new XWPFDocument[1];
        idleUntil(() -> {
            try {
                // Bytes are read first and then parsed; a file that is missing or half-written
                // throws and is treated as not ready yet.
                back[0] = new XWPFDocument(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
                return done.test(back[0]);
            } catch (Exception notYet) {
                return false;
            }
        });
        return back[0];
    }
}
