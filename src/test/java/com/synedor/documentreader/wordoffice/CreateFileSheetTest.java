/*
 * Drives home's create flow by finding views by their text with Taps. After each tap it takes the
 * dialog now on top from ShadowDialog.getLatestDialog(). The intent that the second Done starts is
 * then used to build EztOfficeActivity, so the test covers both the launch and the screen it
 * opens.
 */
package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.synedor.documentreader.wordoffice.office.EztOfficeActivity;
import com.sysafen.ezteditor.feature.editor.EditorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Home's Create file, then the sheet's Word card, a name and Done: the editor is started for a
 * new .docx of that name and shows the Word editor. Done with no name keeps the name dialog open and starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CreateFileSheetTest {

    @Test
    public void wordCardOpensEditorForNewFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants all-files access and puts a PDF in Download, so home starts with storage access
        // and a listed file.
        HomeListScanTest.downloadPdf("notes.pdf");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Taps.tap(activity.getWindow().getDecorView(), app.getString(R.string.home_create_file));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After the tap the create sheet is the latest dialog shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (String card : new String[]{"Excel spreadsheet", "PowerPoint presentation", "Image to PDF", "Scan document"}) {
            Taps.target(sheet.getWindow().getDecorView(), card);
        }
        Taps.tap(sheet.getWindow().getDecorView(), "Word document");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The Word card opens the name dialog, which becomes the latest dialog.
        Dialog name = ShadowDialog.getLatestDialog();
        Taps.tap(name.getWindow().getDecorView(), "Done");
        assertTrue(name.isShowing());
        // getNextStartedActivity() removes the intent it returns, so a null here also means the
        // intent read after the second Done comes from that tap alone.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        ((EditText) name.findViewById(R.id.edtFileName)).setText("Minutes");
        Taps.tap(name.getWindow().getDecorView(), "Done");
        Intent editor = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EztOfficeActivity.class.getName(), editor.getComponent().getClassName());
        // The title holds no extension; the type arrives separately as "docx".
        assertEquals("Minutes", editor.getStringExtra(EztOfficeActivity.EXTRA_NEW_TITLE));
        assertEquals("docx", editor.getStringExtra(EztOfficeActivity.EXTRA_NEW_EXT));

        // Building from the captured intent gives the office screen the same extras a real start
        // would deliver.
        EztOfficeActivity office = Robolectric.buildActivity(EztOfficeActivity.class, editor).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = office.getSupportFragmentManager().getFragments().get(0);
        assertTrue("not the editor: " + shown, shown instanceof EditorFragment);
    }
}
