/*
 * Robolectric tests that drive the home screen's Tools tab from card tap to the office host's
 * screen. openTools starts MainActivity on the tools list. tapCard lays the list out position by
 * position until a card with the title exists, then clicks it. pick answers the document picker
 * that tap left on the activity's shadow, so it must run after tapCard, and returns the intent the
 * tab starts next. screenOf builds EztOfficeActivity on an intent and returns its first fragment,
 * while everyToolRoutesToItsOwnScreen builds requests directly for each tool id.
 */
package com.synedor.documentreader.wordoffice.office;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.synedor.documentreader.wordoffice.HomeListScanTest;
import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.sysafen.ezteditor.PdfConvertActivityTest;
import com.sysafen.ezteditor.feature.convert.ConvertFragment;
import com.sysafen.ezteditor.feature.convert.OfficeToPdfFragment;
import com.sysafen.ezteditor.feature.formatconvert.BatchFormatConvertFragment;
import com.sysafen.ezteditor.feature.formatconvert.FormatConvertFragment;
import com.sysafen.ezteditor.feature.tools.ConversionRequest;
import com.sysafen.ezteditor.feature.tools.ConversionSource;
import com.sysafen.ezteditor.feature.tools.ConversionToolCatalog;
import com.sysafen.ezteditor.feature.tools.ConversionToolId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.sysafen.ezteditor.PdfConvertActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Tools tab's conversion cards: each opens its own screen in the office host on the files picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ToolsConversionRouteTest {

    /** The home screen on its Tools tab, storage granted (a PDF, [HomeListScanTest.downloadPdf], lies in Download). */
    public static MainActivity openTools() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The PDF is written before MainActivity is built, so it is already in Download when the
        // home screen starts.
        HomeListScanTest.downloadPdf("deck.pdf");
        // FileProvider caches each authority's roots in a static that outlives a test's data directory.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.toolsFragment);
        // Selecting the tab does not show its fragment at once, so this waits until the tools list
        // view exists.
        idleUntil(() -> main.findViewById(R.id.tools_list) != null);
        return main;
    }

    /** Taps the tool card titled [title], scrolling the tools list down to it. */
    public static void tapCard(MainActivity main, String title) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.tools_list);
        View[] card = new View[1];
        // Stops at the first position whose layout holds the title, or after every adapter item
        // has been tried.
        for (int position = 0; card[0] == null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // An exact 1080x1800 size gives the list a viewport to bind children into after each
            // scroll; without a measure and layout pass the scroll adds no rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1800);
            card[0] = find(list, title);
        }
        assertNotNull("no card " + title, card[0]);
        View row = card[0];
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        idleUntil(() -> true);
    }

    /** Answers the document picker the tap opened with [files], and returns the host the Tools tab then starts. */
    public static Intent pick(MainActivity main, File... files) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The card tap starts the picker for a result; its intent is needed to route the reply.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no document picker", picker);
        Intent data = new Intent();
        for (File f : files) {
            Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", f);
            // The first file becomes the single data URI, and every file goes into the ClipData:
            // two files give data = first and a clip with both.
            if (data.getData() == null) data.setData(uri);
            if (data.getClipData() == null) data.setClipData(ClipData.newRawUri(f.getName(), uri));
            else data.getClipData().addItem(new ClipData.Item(uri));
        }
        // Empties the started-activity queue so the poll below sees only what the tab starts after
        // the result.
        while (shadowOf(main).getNextStartedActivity() != null) { } // the picker itself, and any before it
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, data);
        Intent[] started = new Intent[1];
        // The lambda cannot assign a local, so the captured intent goes through a one-slot array.
        idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertNotNull("the Tools tab opened nothing", started[0]);
        return started[0];
    }

    /** The screen the office host shows for [intent]. */
    public static Fragment screenOf(Intent intent) {
        // setup runs create, start and resume, so any fragment the host adds for the intent is in
        // the manager; none gives null.
        EztOfficeActivity host = Robolectric.buildActivity(EztOfficeActivity.class, intent).setup().get();
        List<Fragment> shown = host.getSupportFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void pdfToPowerPointCardOpensTheSlidesConverterOnThePickedPdf() throws Exception {
        MainActivity main = openTools();
        // Same name as in openTools; the call here supplies the File to pick.
        File pdf = HomeListScanTest.downloadPdf("deck.pdf");
        tapCard(main, "PDF to PowerPoint");
        Fragment screen = screenOf(pick(main, pdf));

        assertTrue("opened " + screen, screen instanceof ConvertFragment);
        View root = screen.requireView();
        // The file name fills in asynchronously, so this waits for "deck.pdf" before reading the
        // title.
        idleUntil(() -> "deck.pdf".contentEquals(((TextView) root.findViewById(R.id.convert_file_name)).getText()));
        assertEquals("PDF to slides", ((TextView) root.findViewById(R.id.convert_title)).getText().toString());
        // The run's end value is the output name: deck.pdf converted to slides gives deck.pptx.
        String end = PdfConvertActivityTest.startAndAwaitEnd(root);
        assertEquals("deck.pptx", end);
    }

    /** Each tool's request lands on the screen built for it, with the tool's outputs. */
    @Test
    public void everyToolRoutesToItsOwnScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri a = Uri.fromFile(new File(app.getCacheDir(), "a.docx"));
        Uri b = Uri.fromFile(new File(app.getCacheDir(), "b.docx"));
        Object[][] routes = {
                {ConversionToolId.PDF_DOCUMENT, ConvertFragment.class},
                {ConversionToolId.PDF_SHEET, ConvertFragment.class},
                {ConversionToolId.SEARCHABLE, ConvertFragment.class},
                {ConversionToolId.OFFICE_PDF, OfficeToPdfFragment.class},
                {ConversionToolId.HANCOM, FormatConvertFragment.class},
                {ConversionToolId.ODF, FormatConvertFragment.class},
                {ConversionToolId.LEGACY, FormatConvertFragment.class},
                {ConversionToolId.BATCH, BatchFormatConvertFragment.class},
        };
        for (Object[] route : routes) {
            ConversionToolId id = (ConversionToolId) route[0];
            // The same two docx sources are offered to every tool, rebuilt each pass.
            List<ConversionSource> sources = Arrays.asList(new ConversionSource(a, "a.docx", null, "docx", 10L),
                    new ConversionSource(b, "b.docx", null, "docx", 10L));
            // Only BATCH gets both sources and the batch flag; every other tool gets the first
            // source alone, and each takes its output extensions from the catalog.
            ConversionRequest request = new ConversionRequest(id, id == ConversionToolId.BATCH ? sources : sources.subList(0, 1),
                    ConversionToolCatalog.INSTANCE.get(id).getOutputExtensions(), id == ConversionToolId.BATCH);
            Fragment screen = screenOf(EztOfficeActivity.build(app, request));
            // A host that shows nothing compares as a null class, failing with the tool's name.
            assertEquals(id.name(), route[1], screen == null ? null : screen.getClass());
        }
        // A request without a source closes the host.
        ConversionRequest empty = new ConversionRequest(ConversionToolId.ODF, Collections.emptyList(), Collections.emptyList(), false);
        assertTrue(Robolectric.buildActivity(EztOfficeActivity.class, EztOfficeActivity.build(app, empty)).setup().get().isFinishing());
    }

    /**
     * Depth-first search returning the first TextView whose text equals the title; contentEquals
     * compares any CharSequence, styled text included.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
