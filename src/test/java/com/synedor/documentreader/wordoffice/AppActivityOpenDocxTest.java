package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.sysafen.ezteditor.feature.editor.EditorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The office screen opened by HandleFileActivity for a .docx shows that document in the Word editor. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityOpenDocxTest {

    @Test
    public void handedDocxOpensInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File docx = new File(app.getCacheDir(), "letter.docx");
        // The zip is closed before docx.length() is read below, so the size passed includes the
        // finished archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document/>".getBytes("UTF-8"));
        }
        Intent intent = new Intent(app, AppActivity.class)
                .putExtra("fileName", docx.getName()).putExtra("fileSize", docx.length())
                .putExtra("from_handle", true).putExtra("filePath", docx.getAbsolutePath());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        // Runs the fragment transactions posted during setup, so getFragments() sees the shown
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue("not the editor: " + shown, shown instanceof EditorFragment);
        assertEquals(Uri.fromFile(docx).toString(), shown.requireArguments().getString("arg_uri"));
    }

}
