/*
 * Drives the viewer's AI actions in Robolectric against an AI Office server that is started on
 * this machine before each test and stopped after it. Each test builds a text PDF, calls run to
 * open it, tap More, the action's row and the prompt's free-use choice, then reads results through
 * await. await polls the latest dialog's text, which shown gathers by walking the dialog's view
 * tree. find locates a view by type and text, and click taps it and then lets the main looper run.
 */
package com.briteto.pdf.viewer;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import aioffice.AiOfficeServer;
import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.export.ExportImagesController;
import com.synedor.documentreader.wordoffice.R;
import com.sysafen.ezteditor.feature.smartactions.AiOfficeBackEndTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The viewer's AI actions on a text PDF, from the More cell with today's free use: Summarize sends
 * the pages' text to AI Office (the stand-in server) and shows its summary, Chat answers a question
 * about it (a blank question is not sent), Translate's copy and Share's attachment carry the
 * document's name.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfAiActionsTest {
    private Application app;
    private AiOfficeServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is per test, so one test's requests never reach another's; stopServer ends it
        // after each test.
        server = AiOfficeBackEndTest.serveAtThisMachine(app);
    }

    @After
    public void stopServer() {
        AiOfficeBackEndTest.stop(server);
    }

    private static File story() throws Exception {
        // The PDF has four pages with one sentence each, so the assertions can tell which pages'
        // text reached the answer.
        return ContentEditTapTest.textPdf("story.pdf", "The cat sat on the mat.", "The dog ran in the park.",
                "Birds sang in the old tree.", "Rain fell late at night.");
    }

    @Test
    public void summaryShowsTheServersSummaryOfThePages() throws Exception {
        run(story(), R.string.chrome_more_ai_summarize, R.string.smart_ai_premium_start_summary);
        // await returns once the first page's sentence shows; the summary must then also carry
        // pages two and three but not page four.
        String summary = shown(await("The cat sat on the mat."));
        assertTrue(summary, summary.contains("The dog ran in the park.") && summary.contains("Birds sang in the old tree."));
        assertTrue(summary, !summary.contains("Rain fell"));
    }

    @Test
    public void chatAnswersAQuestionAboutThePages() throws Exception {
        run(story(), R.string.chrome_more_ai_chat, R.string.smart_ai_premium_start_chat);
        Dialog chat = await("Ask a question");
        EditText question = find(chat.getWindow().getDecorView(), EditText.class, null);
        TextView send = find(chat.getWindow().getDecorView(), TextView.class, "Send");
        // A question of two spaces is sent, and no answer about the dog may appear.
        question.setText("  ");
        click(send);
        assertTrue(!shown(chat).contains("The dog ran"));
        question.setText("Where did the dog run?");
        click(send);
        // assertSame proves the answer arrives in the same chat dialog rather than in a new one.
        assertSame(chat, await("The dog ran in the park."));
    }

    @Test
    public void translationAndShareNameTheirCopyAfterTheDocument() throws Exception {
        File trip = ContentEditTapTest.textPdf("trip.pdf", "We fly to Hanoi at noon.");
        run(trip, R.string.chrome_more_ai_translate, R.string.smart_ai_premium_start_translate);
        // The translate sheet is found by the document's name in its text; its start button is
        // then tapped.
        click(find(await("trip.pdf").getWindow().getDecorView(), TextView.class, app.getString(R.string.chrome_translate_start)));
        TextView copy = await("_translated_vi.pdf").findViewById(R.id.pdf_translate_result_name);
        // The copy's name is the document's base name plus the "_translated_vi.pdf" suffix: "trip"
        // becomes "trip_translated_vi.pdf".
        assertEquals("trip_translated_vi.pdf", copy.getText().toString());

        // Row 7 of More yields a chooser; the intent it wraps carries the file as its stream,
        // whose last path segment must be the original name.
        Intent chooser = EditModesTest.moreRow(EditModesTest.open(trip), 7);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("trip.pdf", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    /** A PDF with no text (a blank page): Translate says why and is offered again. */
    @Test
    public void translationOfAPdfWithoutTextSaysWhyAndOffersTranslateAgain() throws Exception {
        run(ContentEditTapTest.textPdf("blank.pdf", ""), R.string.chrome_more_ai_translate, R.string.smart_ai_premium_start_translate);
        Dialog sheet = await("blank.pdf");
        String start = app.getString(R.string.chrome_translate_start);
        click(find(sheet.getWindow().getDecorView(), TextView.class, start));
        await("does not contain any translatable selectable text");
        // After the message, the same sheet still shows its start button, so Translate can be
        // tried again.
        assertTrue(find(sheet.getWindow().getDecorView(), TextView.class, start).isShown());
    }

    /** Opens {@code pdf} as the home list does, taps More, the action's row and the prompt's free use. */
    private void run(File pdf, int row, int freeUse) throws Exception {
        PdfController chrome = EditModesTest.open(pdf);
        EditModesTest.tap(chrome.dockBar, ReaderAction.MORE);
        ExportImagesController more = (ExportImagesController) chrome.panelRegistry.panels.get(ReaderAction.MORE);
        click(find(more.view.content, TextView.class, app.getString(row)));
        // The row's tap opens the free-use prompt, which is therefore the latest dialog.
        Dialog prompt = ShadowDialog.getLatestDialog();
        click(find(prompt.getWindow().getDecorView(), TextView.class, app.getString(freeUse)));
    }

    /** Waits up to 10 s for the latest dialog to show {@code text} (the server's answers stream in). */
    private static Dialog await(String text) throws Exception {
        // 500 rounds of a 20 ms sleep plus idle bound the wait at about 10 s. The latest dialog is
        // read afresh on each round, since a new dialog may replace the one shown.
        for (int i = 0; i < 500 && !shown(ShadowDialog.getLatestDialog()).contains(text); i++) idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On failure, the message is all the text the dialog shows.
        assertTrue(shown(dialog), shown(dialog).contains(text));
        return dialog;
    }

    private static void idle() throws InterruptedException {
        // The sleep gives the server's reply time to arrive off the main thread; idle then runs
        // whatever it posted to the main looper.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder into) {
        // The walk is depth-first in child order, and each TextView's text is followed by a
        // newline, so strings from two views cannot run together.
        if (view instanceof TextView) into.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** The first {@code type} view under {@code view} showing {@code text} (any text when null). */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // With a non-null text the view is cast to TextView, so callers pass TextView or a
        // subclass of it.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks {@code view}, or the row holding it when the text itself takes no clicks. */
    private static void click(View view) throws InterruptedException {
        assertNotNull(view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Idling after each click lets the dialogs and updates that the click posted show before
        // the next step.
        idle();
    }
}
