/*
 * Opens a file in AppActivity with the extras the home list passes, then reaches the
 * EditorFragment, its EditorViewModel and its RibbonView. The ribbon's size-up and size-down
 * commands are found by their label text and clicked, and each step is read back from the view
 * model's selection state. The looper is idled after the clicks so that the state updates land
 * before they are read.
 */
package com.sysafen.ezteditor.feature.editor;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.synedor.documentreader.wordoffice.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Word editor ribbon's A+ and A− step the size of the text typed next by one point. */
@RunWith(RobolectricTestRunner.class)
public class EditorRibbonFontStepTest {

    @Test
    public void sizeButtonsStepTheTypingSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File docx = new File(app.getCacheDir(), "note.docx");
        try (FileOutputStream out = new FileOutputStream(docx)) {
            // Only the ribbon and the selection state are checked, so the file needs no real
            // paragraphs.
            out.write(new byte[] {'P', 'K', 5, 6});
        }
        // Name, size, the from_handle flag and the absolute path make up the intent a tapped
        // home-list file produces.
        Intent intent = new Intent(app, AppActivity.class)
                .putExtra("fileName", docx.getName()).putExtra("fileSize", docx.length())
                .putExtra("from_handle", true).putExtra("filePath", docx.getAbsolutePath());
        // setup() takes the activity through create, start and resume. Idling the main looper
        // afterwards lets the fragment transaction and the loading work run.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor is taken as the first fragment in the activity's manager.
        EditorFragment editor = (EditorFragment) activity.getSupportFragmentManager().getFragments().get(0);
        EditorViewModel model = new ViewModelProvider(editor).get(EditorViewModel.class);
        RibbonView ribbon = editor.requireView().findViewById(R.id.ribbon);

        // The expected sizes are built from the rounded start, so each step is checked as whole
        // points within 0.01.
        int start = Math.round(model.getSelState().getValue().getSizePt());
        command(ribbon, app.getString(com.sysafen.ezteditor.R.string.ed_rb_size_up)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One size-up click adds exactly one point.
        assertEquals(start + 1, model.getSelState().getValue().getSizePt(), 0.01f);

        command(ribbon, app.getString(com.sysafen.ezteditor.R.string.ed_rb_size_down)).performClick();
        // Both clicks go in before the looper idles, so the second must step from the first's
        // result. The chain is start + 1, then start, then start − 1.
        command(ribbon, app.getString(com.sysafen.ezteditor.R.string.ed_rb_size_down)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start - 1, model.getSelState().getValue().getSizePt(), 0.01f);
    }

    /** The ribbon command labelled [label]. */
    private static View command(View root, String label) {
        // A missing command fails with its label in the message instead of a NullPointerException
        // on click.
        View found = find(root, label);
        assertNotNull("no ribbon command " + label, found);
        return found;
    }

    /**
     * Depth-first search for the first TextView (buttons included, as subclasses) whose text
     * equals the label. Returns null when none matches.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
