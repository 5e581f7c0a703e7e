/*
 * Runs the Word editor's jobs end to end. open writes the document bytes into the app cache,
 * launches AppActivity with the extras the home list uses, and keeps the file, the EditorFragment
 * and its EditorViewModel in fields for every other helper, so it must run first in each test.
 * Tests drive the view model directly, or drive views, dialogs and sheets found by their text,
 * hint or content description. They check results by reading the saved file back with POI, the ODF
 * toolkit or OfficeCrypto, or by inspecting the intents the activity starts. idle and idleUntil
 * advance the Robolectric main looper in small steps with real sleeps between them and poll a
 * condition. The smart-action tests set the Premium preference and start the AiOfficeServer from
 * AiOfficeBackEndTest, stopping it in a finally block.
 */
package com.sysafen.ezteditor.feature.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import aioffice.AiOfficeServer;
import com.synedor.documentreader.wordoffice.AppActivity;
import com.sysafen.ezteditor.feature.smartactions.AiOfficeBackEndTest;
import com.sysafen.ezteditor.core.common.OfficeCrypto;
import com.sysafen.ezteditor.core.engine.DocMeta;
import com.sysafen.ezteditor.core.engine.EditorSession;
import com.sysafen.ezteditor.core.engine.PageSetup;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The Word editor's jobs on a two-paragraph .docx tapped in the home list (AppActivity, as
 * HandleFileActivity hands it on, to the editor): each edit is saved over the file and read back by
 * POI.
 */
@RunWith(RobolectricTestRunner.class)
public class WordEditorJobsTest {
    /** Left margin, top margin and line height of the engine stand-in's layout on A4. */
    private static final float LEFT = 96f;
    private static final float TOP = 96f;
    /**
     * Together with the 8-unit character width that editAt uses, these place each tap. For
     * example, char 3 of paragraph 1 is tapped at (96 + 24, 96 + 24 + 12) = (120, 132), the middle
     * of that line.
     */
    private static final float LINE = 24f;

    /**
     * The opened file in the cache folder, written by open; save and the read-back checks use it.
     */
    private File file;
    /**
     * Taken from the activity that the latest open launched; a later open replaces both fields.
     */
    private EditorFragment fragment;
    private EditorViewModel vm;

    @Test
    public void tappedDocxShowsBothParagraphs() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        DocMeta meta = vm.metaNow();
        assertEquals("letter", meta.getTitle());
        // "Dear reader," and "the second paragraph." hold 2 + 3 = 5 words.
        assertEquals(5, meta.getWords());
        vm.selectAll();
        List<String> copied = new ArrayList<>();
        // The copy is retried inside the poll, idling 100 ms each time, until its callback has
        // delivered the text.
        idleUntil(() -> { vm.copySelection(text -> { copied.add(text); return Unit.INSTANCE; }); idle(100); return !copied.isEmpty(); });
        // The two paragraphs come back joined by a single newline.
        assertEquals("Dear reader,\nthe second paragraph.", copied.get(0));
    }

    @Test
    public void typingAtTheTapIsSaved() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        // The caret goes after "Dear reader," (12 chars): the tap lands at x 96 + 96 = 192, y 108.
        editAt(0, "Dear reader,".length());
        vm.imeCommit(" hello");
        // Enter splits the paragraph at the caret, so "new line" becomes a new second paragraph
        // and the file holds three paragraphs.
        vm.imeEnter();
        vm.imeCommit("new line");
        XWPFDocument saved = save(doc -> doc.getParagraphs().size() == 3);
        assertEquals("Dear reader, hello", saved.getParagraphs().get(0).getText());
        assertEquals("new line", saved.getParagraphs().get(1).getText());
    }

    @Test
    public void boldOnTheSelectedWordIsSaved() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        vm.setMode(EditorMode.EDIT, Float.NaN, Float.NaN);
        // x 96 + 7·8 = 152 is char 7, inside "reader" (chars 5..10), so the double tap selects
        // that word.
        vm.onDoubleTapAt(LEFT + 7 * 8f, TOP + LINE / 2);
        idle(300);
        vm.toggleBold();
        // Bold on part of the paragraph splits it into runs, so the poll waits for more than one
        // run to be saved.
        XWPFDocument saved = save(doc -> doc.getParagraphs().get(0).getRuns().size() > 1);
        XWPFParagraph first = saved.getParagraphs().get(0);
        assertEquals("Dear reader,", first.getText());
        // The second run is exactly the word and is bold, while the first run stays plain.
        assertEquals("reader", first.getRuns().get(1).text());
        assertTrue(first.getRuns().get(1).isBold());
        assertTrue(!first.getRuns().get(0).isBold());
    }

    @Test
    public void paragraphFormatsAreSavedAndUndoneOneBatchAtATime() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        editAt(1, 3);
        // Going by the saved file, align 1 is CENTER, list 1 is a bullet list and tag 2 is the
        // Heading2 style.
        vm.setAlign(1);
        vm.toggleList(1);
        vm.setTag(2);
        // The poll waits on the last of the three formats.
        XWPFDocument saved = save(doc -> "Heading2".equals(doc.getParagraphs().get(1).getStyle()));
        XWPFParagraph second = saved.getParagraphs().get(1);
        assertEquals(org.apache.poi.xwpf.usermodel.ParagraphAlignment.CENTER, second.getAlignment());
        assertEquals("bullet", second.getNumFmt());
        // Only the caret's paragraph took the formats.
        assertNull(saved.getParagraphs().get(0).getStyle());
        // One undo takes back only the heading; the bullet list from the earlier call survives.
        vm.undo();
        XWPFDocument undone = save(doc -> doc.getParagraphs().get(1).getStyle() == null);
        assertEquals("bullet", undone.getParagraphs().get(1).getNumFmt());
    }

    @Test
    public void insertedTableIsSavedAndGrowsARow() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        editAt(0, 0);
        // The saved rows have 3 cells each and reach 3 rows after one insert, so this table starts
        // with 2 rows of 3 columns.
        vm.insertTable(2, 3);
        idleUntil(() -> vm.metaNow().getTableCount() == 1);
        // 4 units in from the left margin, in the middle of the second line: the tap has to land
        // inside the table for a table selection to appear.
        vm.onTapAt(LEFT + 4, TOP + LINE + LINE / 2);
        idleUntil(() -> vm.getTableSel().getValue() != null);
        vm.insertTableRow(false);
        XWPFDocument saved = save(doc -> doc.getTables().size() == 1 && doc.getTables().get(0).getRows().size() == 3);
        assertEquals(3, saved.getTables().get(0).getRow(0).getTableCells().size());
        // The last body paragraph is still the second one, so the table went in ahead of it.
        assertEquals("the second paragraph.", saved.getParagraphs().get(saved.getParagraphs().size() - 1).getText());
    }

    @Test
    public void replaceAllChangesEveryMatch() throws Exception {
        open("letter.docx", docx("one cat, two cats", "a cat"));
        vm.setMode(EditorMode.EDIT, Float.NaN, Float.NaN);
        vm.openFindReplace();
        vm.updateFindReplace("cat", "dog", false, true);
        // The text holds "cat" three times as a substring, but the count is 2: with these flags
        // the "cat" in "cats" is not a match.
        idleUntil(() -> vm.getFindState().getValue().getCount() == 2);
        vm.replaceAllFind();
        XWPFDocument saved = save(doc -> doc.getParagraphs().get(1).getText().equals("a dog"));
        // "cats" stays unchanged, as it was never counted.
        assertEquals("one dog, two cats", saved.getParagraphs().get(0).getText());
    }

    /**
     * Menu → Read aloud: the engine (stubs/nativestub/speech) speaks each paragraph with text in
     * turn, the blank one skipped, and the bar closes after the last.
     */
    @Test
    public void readAloudSpeaksEveryParagraphAndClosesItsBar() throws Exception {
        // The empty middle paragraph is the one the reader must skip.
        open("letter.docx", docx("Dear reader,", "", "the second paragraph."));
        find(fragment.requireView(), fragment.getString(R.string.cd_menu)).performClick();
        idle(100);
        // The menu opens as a dialog, so its item is looked up in the latest dialog's window.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fragment.getString(R.string.ed_read_aloud)));
        View bar = fragment.requireView().findViewById(R.id.read_aloud_bar);
        idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        // The bar is awaited first showing, then gone, since it closes after the last paragraph.
        idleUntil(() -> bar.getVisibility() == View.GONE);
        // Robolectric's shadow of the last TextToSpeech instance records every spoken string in
        // order.
        ShadowTextToSpeech engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(List.of("Dear reader,", "the second paragraph."), engine.getSpokenTextList());
    }

    /**
     * Menu → Tools → Check spelling on "Teh cat sat on the mat." (an unpaid user meets the unlock
     * prompt, so the test pays by code): the AI Office stand-in checks it with LanguageTool, the
     * review bar shows "Teh → The"; Accept puts "The" in the document.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void checkSpellingReviewAppliesTheSuggestion() throws Exception {
        // The server starts before the document opens and is stopped in finally even when an
        // assertion fails.
        AiOfficeServer server = payAndServe();
        try {
            open("note.docx", docx(story("Teh cat sat on the mat.")));
            runSmartAction("Check spelling");
            View bar = fragment.requireView().findViewById(R.id.proofread_review_bar);
            // LanguageTool loads its English dictionary at the first check: that takes a while.
            idleUntil(() -> find(bar, "Teh → The") != null && find(bar, fragment.getString(R.string.ed_proofread_accept)).isEnabled(), 90);
            // Finish with nothing accepted writes nothing and asks for an accepted suggestion.
            View finish = find(bar, fragment.getString(R.string.ed_proofread_finish));
            // This first Finish has no accepted suggestion.
            finish.performClick();
            await(fragment.requireView().findViewById(R.id.toasts), "Accept at least one suggestion first");
            // Accepting is asynchronous; the next poll waits until the decision is recorded and
            // loading has ended.
            find(bar, fragment.getString(R.string.ed_proofread_accept)).performClick();
            idleUntil(() -> !vm.getProofreadReview().getValue().getDecisions().isEmpty()
                    && !vm.getProofreadReview().getValue().getLoading());
            vm.selectAll();
            List<String> shown = new ArrayList<>();
            idleUntil(() -> { vm.copySelection(text -> { shown.add(text); return Unit.INSTANCE; }); idle(100); return !shown.isEmpty(); });
            // The thirty following sentences come after a newline, so only the start of the text
            // is compared.
            assertTrue(shown.get(0), shown.get(0).startsWith("The cat sat on the mat.\n"));
            // Finish with the suggestion accepted opens the reviewed copy.
            finish.performClick();
            // A one-element array lets the polling lambda store the intent it found.
            Intent[] opened = new Intent[1];
            idleUntil(() -> (opened[0] = shadowOf(fragment.requireActivity()).getNextStartedActivity()) != null, 30);
            // The reviewed copy is read through the content resolver from the started intent's
            // data URI.
            try (XWPFDocument copy = new XWPFDocument(app().getContentResolver().openInputStream(opened[0].getData()))) {
                assertEquals("The cat sat on the mat.", copy.getParagraphs().get(0).getText());
            }
        } finally {
            AiOfficeBackEndTest.stop(server);
        }
    }

    /** Menu → Tools → Translate: the stand-in gives each text back as its translation; the translated copy is written. */
    @Test
    public void translateWritesItsDocument() throws Exception {
        AiOfficeServer server = payAndServe();
        try {
            open("note.docx", docx(story("The cat sat on the mat.")));
            View sheet = runSmartAction("Translate");
            // The sheet shows "Open" once the translated file has been written.
            idleUntil(() -> find(sheet, "Open") != null);
            // The result is taken as the most recently modified .docx in files/smart-actions.
            File made = newest(new File(RuntimeEnvironment.getApplication().getFilesDir(), "smart-actions"));
            try (XWPFDocument translated = new XWPFDocument(new FileInputStream(made))) {
                // The server returns each text unchanged, so the translation equals the source
                // sentence.
                assertEquals("The cat sat on the mat.", translated.getParagraphs().get(0).getText());
            }
        } finally {
            AiOfficeBackEndTest.stop(server);
        }
    }

    @Test
    public void undoTakesTheTypingBack() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        editAt(1, 0);
        vm.imeCommit("X");
        // Waits until the typed X has become an undo step.
        idleUntil(vm::hasUndo);
        vm.undo();
        // After the undo, nothing is left to undo and one step can be redone.
        idleUntil(() -> !vm.hasUndo() && vm.hasRedo());
        vm.imeCommit("Y");
        XWPFDocument saved = save(doc -> doc.getParagraphs().get(1).getText().startsWith("Y"));
        // The X is gone, and Y sits where the caret was, at the start of the paragraph.
        assertEquals("Ythe second paragraph.", saved.getParagraphs().get(1).getText());
    }

    @Test
    public void pageSetupIsSaved() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        // 1134 twips is 2 cm (1440 twips per inch ÷ 2.54), which matches one of the 2f values. The
        // saved width of 15840 twips is 11 inches, the long side of Letter, so this setup writes
        // the page landscape.
        vm.applyPageSetup(new PageSetup("Letter", true, 1f, 2f, 1f, 2f, 1, 1.27f));
        XWPFDocument saved = save(doc -> doc.getDocument().getBody().isSetSectPr());
        assertEquals("15840", saved.getDocument().getBody().getSectPr().getPgSz().getW().toString());
        assertEquals("1134", saved.getDocument().getBody().getSectPr().getPgMar().getLeft().toString());
        // The view model's meta takes on the new page size too, not only the file.
        idleUntil(() -> "Letter".equals(vm.metaNow().getPageSetup().getSize()));
    }

    @Test
    public void sha1AgileDocxOpensWithItsPassword() throws Exception {
        // Agile encryption with SHA-1 and a 256-bit AES key, as writers other than Office make it.
        org.apache.poi.poifs.crypt.EncryptionInfo info = new org.apache.poi.poifs.crypt.EncryptionInfo(
                org.apache.poi.poifs.crypt.EncryptionMode.agile, org.apache.poi.poifs.crypt.CipherAlgorithm.aes256,
                org.apache.poi.poifs.crypt.HashAlgorithm.sha1, -1, -1, null);
        // Agile mode with AES-256 and SHA-1; the −1 sizes leave key and block sizes to POI's
        // defaults for that cipher.
        org.apache.poi.poifs.crypt.Encryptor encryptor = info.getEncryptor();
        encryptor.confirmPassword("s3cret");
        java.io.ByteArrayOutputStream encrypted = new java.io.ByteArrayOutputStream();
        try (org.apache.poi.poifs.filesystem.POIFSFileSystem fs = new org.apache.poi.poifs.filesystem.POIFSFileSystem()) {
            // Closing this stream finishes the encrypted package inside the POIFS container; only
            // then is the container written out.
            try (java.io.OutputStream data = encryptor.getDataStream(fs)) {
                data.write(docx("Dear reader,", "the second paragraph."));
            }
            fs.writeFilesystem(encrypted);
        }
        open("letter.docx", encrypted.toByteArray());
        // Encrypted bytes make the editor ask for a password in a dialog before anything loads.
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) firstEditText(prompt)).setText("s3cret");
        click(find(prompt, fragment.getString(com.sysafen.ezteditor.core.ui.R.string.office_password_open)));
        // A word count of 5 shows the decrypted content was loaded.
        idleUntil(() -> vm.metaNow() != null && vm.metaNow().getWords() == 5);
        assertEquals("letter", vm.metaNow().getTitle());
    }

    @Test
    public void passwordProtectsTheSavedFile() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        vm.setDocumentPassword("s3cret");
        vm.saveCurrent(false);
        // Polls until the bytes on disk carry encryption, which shows the password was applied to
        // the overwritten file.
        idleUntil(() -> OfficeCrypto.INSTANCE.probe(Files.readAllBytes(file.toPath()), file.getName()).getPasswordRequired());
        // prepare decrypts with the password, giving plain .docx bytes for POI.
        byte[] plain = OfficeCrypto.INSTANCE.prepare(Files.readAllBytes(file.toPath()), file.getName(), "s3cret");
        try (XWPFDocument back = new XWPFDocument(new ByteArrayInputStream(plain))) {
            assertEquals("Dear reader,", back.getParagraphs().get(0).getText());
        }
    }

    @Test
    public void newMakesABlankDocument() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        // The new document replaces the opened one: titled Plan, empty, and in edit mode.
        vm.newDoc("docx", "Plan");
        idleUntil(() -> "Plan".equals(vm.metaNow().getTitle()));
        assertEquals(0, vm.metaNow().getWords());
        assertEquals(EditorMode.EDIT, vm.getUiState().getValue().getMode());
    }

    @Test
    public void txtOpensAndSavesAsText() throws Exception {
        open("notes.txt", "first line\nsecond line".getBytes("UTF-8"));
        // "first line" and "second line" make 4 words.
        assertEquals(4, vm.metaNow().getWords());
        editAt(1, "second line".length());
        vm.imeCommit("!");
        vm.saveCurrent(false);
        // Saved as plain UTF-8 text, with the line break kept and nothing added at the end.
        idleUntil(() -> new String(Files.readAllBytes(file.toPath()), "UTF-8").equals("first line\nsecond line!"));
    }

    /** New after a .txt makes a Word document: its first save offers a .docx, not the text file's format. */
    @Test
    public void newAfterATxtSavesAsDocx() throws Exception {
        open("notes.txt", "first line\nsecond line".getBytes("UTF-8"));
        vm.newDoc("docx", "Plan");
        idleUntil(() -> "Plan".equals(vm.metaNow().getTitle()));
        vm.saveCurrent(false);
        // The new document has no path, so Save starts a picker for a result; EXTRA_TITLE carries
        // the suggested name.
        Intent picker = shadowOf(fragment.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals("Plan.docx", picker.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void tappedOdtTakesAnEditAndDownloadsAsOdt() throws Exception {
        java.io.ByteArrayOutputStream made = new java.io.ByteArrayOutputStream();
        try (OdfTextDocument odt = OdfTextDocument.newTextDocument()) {
            // One paragraph from addText and a second one from newParagraph.
            odt.addText("Memo for Friday.");
            odt.newParagraph().addContent("Bring the keys.");
            odt.save(made);
        }
        open("memo.odt", made.toByteArray());
        idleUntil(() -> vm.metaNow() != null && "memo".equals(vm.metaNow().getTitle()));
        // The mode button, found by its content description, switches to edit mode.
        click(find(fragment.requireView(), fragment.getString(R.string.cd_mode)));
        ((DocumentView) fragment.requireView().findViewById(R.id.doc_view)).onCreateInputConnection(new EditorInfo()).commitText(" Thanks.", 1);
        // Text typed through the view's input connection counts as a change.
        idleUntil(vm::documentHasChanges);
        // Save: the .odt was read with its paragraphs alone, so Save asks for a .docx and the .odt stays.
        click(find(fragment.requireView(), fragment.getString(R.string.cd_menu)));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fragment.getString(R.string.ed_menu_save)));
        idle(300);
        // Save offers memo.docx in a picker instead of writing over the .odt.
        assertEquals("memo.docx", shadowOf(fragment.requireActivity()).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE));
        // The .odt on disk is byte for byte what the test wrote.
        org.junit.Assert.assertArrayEquals(made.toByteArray(), java.nio.file.Files.readAllBytes(file.toPath()));
        click(find(fragment.requireView(), fragment.getString(R.string.cd_menu)));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fragment.getString(R.string.ed_menu_dl_odt)));
        // Download as .odt starts its own create-document picker.
        Intent create = shadowOf(fragment.requireActivity()).getNextStartedActivityForResult().intent;
        File chosen = new File(app().getFilesDir(), "memo copy.odt");
        // Plays the picker's answer: RESULT_OK with a file URI in the files folder.
        shadowOf(fragment.requireActivity()).receiveResult(create, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        List<String> written = new ArrayList<>();
        // Loads until the written file parses; a partly written file throws, and the poll tries
        // again.
        idleUntil(() -> {
            try (OdfTextDocument odt = OdfTextDocument.loadDocument(chosen)) {
                org.w3c.dom.NodeList paragraphs = odt.getContentRoot().getElementsByTagName("text:p");
                for (int i = 0; i < paragraphs.getLength(); i++) written.add(paragraphs.item(i).getTextContent());
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
        // Edit mode puts the caret where the page is a quarter down: the end of one of the paragraphs, by the page's height.
        String all = String.join("|", written);
        assertTrue(all, all.equals("Memo for Friday. Thanks.|Bring the keys.") || all.equals("Memo for Friday.|Bring the keys. Thanks."));
    }

    @Test
    public void aDamagedDocxSaysItCannotOpen() throws Exception {
        byte[] whole = docx("Dear reader,");
        // Half the bytes of a valid .docx give a cut-off zip.
        open("damaged.docx", java.util.Arrays.copyOf(whole, whole.length / 2));
        assertNull(vm.metaNow());
        ViewGroup toasts = fragment.requireView().findViewById(R.id.toasts);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < toasts.getChildCount(); i++) shown.append(((TextView) toasts.getChildAt(i)).getText()).append('|');
        // The message is formatted with an empty argument and trimmed, so only its fixed text is
        // compared.
        assertTrue(shown.toString(), shown.toString().contains(fragment.getString(R.string.ed_open_fail, "").trim()));
        assertTrue(EditorSession.Companion.lastError(), EditorSession.Companion.lastError().startsWith("Not a readable .docx"));
    }

    @Test
    public void shareAndTheSmartResultsOpenAndShare() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        // Share is found by content description among the views that are shown.
        tapDescribed(fragment.requireView(), "Share");
        Intent send = shared();
        // EXTRA_STREAM holds a readable copy of the current document.
        try (XWPFDocument copy = new XWPFDocument(app().getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)))) {
            assertEquals("Dear reader,", copy.getParagraphs().get(0).getText());
        }

        tapDescribed(fragment.requireView(), "Actions");
        View sheet = smartSheet();
        tapText(sheet, "Protect with password");
        tapText(sheet, "Run");
        // Back returns to the action list, and Protect is chosen again before the password is
        // typed.
        await(sheet, "Enter a password first.");   // Run without a password: the sheet asks for one
        tapText(sheet, "Back");
        tapText(sheet, "Protect with password");
        ((TextView) await(sheet, "Password")).setText("s3cret");
        tapText(sheet, "Run");
        // Open starts EztOfficeActivity on the protected copy.
        tapText(sheet, "Open");
        Intent opened = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(com.synedor.documentreader.wordoffice.office.EztOfficeActivity.class.getName(), opened.getComponent().getClassName());
        byte[] protectedCopy = app().getContentResolver().openInputStream(opened.getData()).readAllBytes();
        // The copy now needs a password to open.
        assertTrue(OfficeCrypto.INSTANCE.probe(protectedCopy, "letter.docx").getPasswordRequired());
    }

    @Test
    public void backWithAnEditAsksToSave() throws Exception {
        open("letter.docx", docx("Dear reader,", "the second paragraph."));
        editAt(0, "Dear reader,".length());
        vm.imeCommit(" hello");
        idleUntil(vm::documentHasChanges);
        // The first presses close the quick bar and edit mode, the next one asks.
        for (int i = 0; i < 4 && org.robolectric.shadows.ShadowDialog.getLatestDialog() == null; i++) {
            // Each press goes through the activity's back dispatcher, and the editor must not
            // finish before the dialog appears.
            fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            idle(100);
            assertTrue("the editor closed unasked", !fragment.requireActivity().isFinishing());
        }
        // Save in the unsaved-changes dialog saves over the file and then closes the activity.
        tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), fragment.getString(com.sysafen.ezteditor.core.ui.R.string.unsaved_save));
        idleUntil(() -> fragment.requireActivity().isFinishing());
        // The edit is in the file on disk.
        try (XWPFDocument saved = new XWPFDocument(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
            assertEquals("Dear reader, hello", saved.getParagraphs().get(0).getText());
        }
    }

    @Test
    public void chatWithDocumentAnswersAQuestion() throws Exception {
        Application app = app();
        // Paid by code, as only a test may.
        app.getSharedPreferences(app.getString(com.synedor.documentreader.wordoffice.R.string.app_name), 0).edit().putInt("Premium", 1).commit();
        // The server is started for this app and stopped in finally.
        aioffice.AiOfficeServer server = com.sysafen.ezteditor.feature.smartactions.AiOfficeBackEndTest.serveAtThisMachine(app);
        try {
            open("report.docx", docx("Quarterly report for the north office.", "Revenue grew in every region this quarter.",
                    "Costs stayed flat.", "The board approved a new plant in Hanoi."));
            tapDescribed(fragment.requireView(), "Actions");
            View sheet = smartSheet();
            // The sheet's search box is found by its hint.
            TextView ask = (TextView) await(sheet, "What do you want to do?");
            ask.setText("chat");
            ask.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);   // the keyboard's search key
            await(sheet, "Chat with document");
            tapText(sheet, "Run");
            // The chat opens as its own dialog fragment under the editor, tagged
            // DocumentChatBottomSheet.
            View chat = dialogOf("DocumentChatBottomSheet");
            await(chat, "Ask a question about the document.");
            ((TextView) await(chat, "Ask about this document")).setText("Where did the board approve a plant?");
            tapText(chat, "Send");
            // Waits for a view showing this exact sentence, the fourth paragraph of the report.
            await(chat, "The board approved a new plant in Hanoi.");
        } finally {
            com.sysafen.ezteditor.feature.smartactions.AiOfficeBackEndTest.stop(server);
        }
    }

    // ---- Helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The ACTION_SEND inside the chooser the editor's activity started. */
    private Intent shared() throws Exception {
        Intent[] chooser = new Intent[1];
        // Polls until the activity has started something, then checks that it is a chooser
        // wrapping an ACTION_SEND.
        idleUntil(() -> (chooser[0] = shadowOf(fragment.requireActivity()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The window of the smart-actions sheet the top bar opened. */
    private View smartSheet() throws Exception {
        return dialogOf("SmartActionsBottomSheet");
    }

    /** The window of the dialog fragment tagged [tag] under the editor, once it shows. */
    private View dialogOf(String tag) throws Exception {
        androidx.fragment.app.DialogFragment[] sheet = new androidx.fragment.app.DialogFragment[1];
        // Waits until the fragment with this tag is added and its dialog has been created; the
        // first holds earlier than the second.
        idleUntil(() -> (sheet[0] = (androidx.fragment.app.DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag)) != null
                && sheet[0].getDialog() != null);
        return sheet[0].getDialog().getWindow().getDecorView();
    }

    /** Taps the view described [description] under [root]. */
    private static void tapDescribed(View root, String description) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Matches by content description, not text; views not shown are dropped, and the first
        // remaining view is tapped.
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(v -> !v.isShown());
        assertTrue("nothing described " + description, !found.isEmpty());
        found.get(0).performClick();
        idle(100);
    }

    /** Waits until [root] shows [text] (or a field hinting it), then taps it or the row holding it. */
    private static void tapText(View root, String text) throws Exception {
        View v = await(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(100);
    }

    /** The view under [root] showing [text] or hinting it, once there. */
    private static View await(View root, String text) throws Exception {
        View[] shown = new View[1];
        // Polls, with the default 15-second limit, until a matching view exists.
        idleUntil(() -> (shown[0] = shownText(root, text)) != null);
        return shown[0];
    }

    private static View shownText(View v, String text) {
        // Matches the text exactly, or the hint for empty fields.
        if (v instanceof TextView && (text.contentEquals(((TextView) v).getText()) || text.equals(String.valueOf(((TextView) v).getHint())))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * [first] and then thirty plain sentences: the smart actions check spelling and translate
     * documents of 1,200 characters or more.
     */
    private static String[] story(String first) {
        // 30 copies of a 42-character sentence make 1260 characters, which passes the 1,200 the
        // smart actions need even before the first line is added.
        String[] lines = new String[31];
        lines[0] = first;
        java.util.Arrays.fill(lines, 1, lines.length, "The dog ran in the park with the children.");
        return lines;
    }

    /** Makes the user premium (only a test may) and starts the AI Office stand-in for the app. */
    private static AiOfficeServer payAndServe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Premium int in the preferences named after the app marks the user as paid; commit()
        // writes it before the server starts.
        app.getSharedPreferences(app.getString(com.synedor.documentreader.wordoffice.R.string.app_name), 0).edit().putInt("Premium", 1).commit();
        return AiOfficeBackEndTest.serveAtThisMachine(app);
    }

    /** Menu → Tools (every smart action), the action titled [title], Run; gives the sheet's window. */
    private View runSmartAction(String title) throws Exception {
        find(fragment.requireView(), fragment.getString(R.string.cd_menu)).performClick();
        idle(100);
        // Tools sits in the menu dialog and opens a second dialog, the sheet listing the actions.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                fragment.getString(com.sysafen.ezteditor.feature.smartactions.R.string.smart_tools)));
        idle(300);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The action list fills in after the sheet shows, so the title is awaited.
        idleUntil(() -> find(sheet, title) != null);
        click(find(sheet, title));
        idleUntil(() -> find(sheet, "Run") != null);
        click(find(sheet, "Run"));
        return sheet;
    }

    /** Clicks [view], or the row holding it when the text itself takes no clicks. */
    private static void click(View view) throws Exception {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // Unlike tapText, the climb here does not check the parent's type.
        view.performClick();
        idle(100);
    }

    /** The newest .docx in [folder], or null when it has none. */
    private static File newest(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".docx"));
        if (files == null || files.length == 0) return null;
        // Sorted by ascending modification time, so the last file is the newest.
        java.util.Arrays.sort(files, java.util.Comparator.comparingLong(File::lastModified));
        return files[files.length - 1];
    }

    /** The view under [view] showing [text] or described by it. */
    /** The first text field under [view]. */
    private static View firstEditText(View view) {
        // The first EditText in depth-first order, or null if there is none.
        if (view instanceof android.widget.EditText) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        // Matches by content description or by TextView text; a view with no description is
        // compared as the string "null".
        if (text.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static byte[] docx(String... paragraphs) throws Exception {
        try (XWPFDocument doc = new XWPFDocument(); java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream()) {
            // Each paragraph becomes one run, and an empty string gives an empty paragraph.
            for (String text : paragraphs) doc.createParagraph().createRun().setText(text);
            doc.write(out);
            return out.toByteArray();
        }
    }

    /** Opens [bytes] as [name] the way the home list hands a tapped file to AppActivity. */
    private void open(String name, byte[] bytes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new com.synedor.documentreader.wordoffice.scan.ScannerOutputsTest().forgetFormerApps();   // this test's app folders
        // Any file left by an earlier open of the same name is overwritten.
        file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        Intent intent = new Intent(app, AppActivity.class)
                .putExtra("fileName", name).putExtra("fileSize", file.length())
                .putExtra("from_handle", true).putExtra("filePath", file.getAbsolutePath());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        // The editor is taken as the first fragment of the activity.
        fragment = (EditorFragment) activity.getSupportFragmentManager().getFragments().get(0);
        vm = new ViewModelProvider(fragment).get(EditorViewModel.class);
        // 300 ms first, so that loading has started before the poll waits for it to end.
        idle(300);
        idleUntil(() -> !vm.getUiState().getValue().getLoading());
    }

    /** Edit mode, the caret at char [ch] of body paragraph [line]. */
    private void editAt(int line, int ch) throws Exception {
        vm.setMode(EditorMode.EDIT, Float.NaN, Float.NaN);
        // Taps the middle of the line at 8 units per character: char 12 of paragraph 0 is at (192,
        // 108).
        vm.onTapAt(LEFT + ch * 8f, TOP + line * LINE + LINE / 2);
        idle(300);
    }

    /**
     * Allows the check to throw, so save can treat a POI failure as "not yet".
     */
    interface Check {
        boolean test(XWPFDocument doc) throws Exception;
    }

    /** Saves over the file and reads it back once [done] holds for what POI reads. */
    private XWPFDocument save(Check done) throws Exception {
        // Idles first so that edits still in flight are applied before the save starts.
        idle(300);
        vm.saveCurrent(false);
        XWPFDocument[] back = new XWPFDocument[1];
        idleUntil(() -> {
            try {
                // A file still being written fails to parse and the poll tries again; the last
                // document read is returned.
                back[0] = new XWPFDocument(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
                return done.test(back[0]);
            } catch (Exception notYet) {
                return false;
            }
        });
        assertNotNull(back[0]);
        return back[0];
    }

    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock 10 ms at a time and sleeps 10 ms of real time, for about
            // ms milliseconds in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        // 15 seconds unless a caller asks for longer, as the spelling check's 90 does.
        idleUntil(done, 15);
    }

    /** Idles until [done] holds, for at most [seconds]. */
    static void idleUntil(Callable<Boolean> done, long seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // Each 20 ms round runs the due main-looper tasks before testing the condition; when
            // time runs out it fails with "timed out".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
