/*
 * Both tests start the editor through a helper that writes two blank 8 x 6 PNG files to the cache
 * folder and passes their file URIs in the "extra_pages" extra. Page counts are read from the
 * activity's view model through its pages value. The main looper is idled after setup and after
 * dialog taps, so posted updates land before the assertions run.
 */
package app.photocrop;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;
import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page editor's delete (asked in a dialog) and its save (the pages written back as the result). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoEditorPagesTest {

    private PhotoEditorWBActivity openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Uri> pages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File png = new File(app.getCacheDir(), "page" + i + ".png");
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
            pages.add(Uri.fromFile(png));
        }
        Intent intent = new Intent(app, PhotoEditorWBActivity.class).putParcelableArrayListExtra("extra_pages", pages);
        // setup() carries the activity through create, start and resume, and the idle that follows
        // lets the pages load.
        PhotoEditorWBActivity activity = Robolectric.buildActivity(PhotoEditorWBActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getViewModel().getValue().getPages().getValue().size());
        return activity;
    }

    /** Delete page asks "Delete this page?": Cancel keeps both pages, Delete removes one. */
    @Test
    public void deletingAPageAsksThenRemovesIt() throws Exception {
        PhotoEditorWBActivity activity = openEditor();
        View window = activity.getWindow().getDecorView();
        Taps.tap(window, R.id.btnDeletePage);
        // The confirmation is the most recent dialog Robolectric recorded; its text is checked
        // before a button is tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(Taps.shown(confirm.getWindow().getDecorView(), activity.getString(R.string.pe_delete_page_question)));
        // Cancel is found by the platform's own cancel label and must close the dialog with no
        // page removed.
        Taps.tap(confirm.getWindow().getDecorView(), activity.getString(android.R.string.cancel));
        assertFalse(confirm.isShowing());
        assertEquals(2, activity.getViewModel().getValue().getPages().getValue().size());

        Taps.tap(window, R.id.btnDeletePage);
        confirm = ShadowDialog.getLatestDialog();
        // The second confirmation is accepted with the editor's delete label, and the idle lets
        // the page list update.
        Taps.tap(confirm.getWindow().getDecorView(), activity.getString(R.string.pe_delete));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertEquals(1, activity.getViewModel().getValue().getPages().getValue().size());
        // One page left: no page navigation, but its tools stay.
        assertFalse(activity.findViewById(R.id.btnNextPage).isShown());
        assertTrue(activity.findViewById(R.id.btnRotate).isShown());
    }

    @Test
    public void savingReturnsEveryPage() throws Exception {
        PhotoEditorWBActivity activity = openEditor();
        activity.findViewById(R.id.btnSubmit).performClick();
        // Saving finishes the activity after the click returns, so this waits up to 200 times 50
        // ms (about 10 s) for it to finish.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the written pages under "result_pages", one per input page, and the
        // second file must not be empty.
        ArrayList<Uri> written = shadow.getResultIntent().getParcelableArrayListExtra("result_pages");
        assertEquals(2, written.size());
        assertTrue(new File(written.get(1).getPath()).length() > 0);
    }
}
