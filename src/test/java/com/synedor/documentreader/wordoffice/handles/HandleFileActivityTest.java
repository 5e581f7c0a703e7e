package com.synedor.documentreader.wordoffice.handles;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briteto.EbookViewActivity;
import com.synedor.documentreader.wordoffice.AppActivity;
import com.synedor.documentreader.wordoffice.R;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document/>".getBytes("UTF-8"));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(docx),
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

        HandleFileActivity activity = Robolectric.buildActivity(HandleFileActivity.class, view).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("HandleFileActivity started nothing", started);
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        File copy = new File(started.getStringExtra("filePath"));
        assertEquals(new File(app.getCacheDir(), "letter.docx").getAbsolutePath(), copy.getAbsolutePath());
        assertEquals(docx.length(), started.getLongExtra("fileSize", -1));
        assertEquals("letter.docx", started.getStringExtra("fileName"));
        assertTrue(started.getBooleanExtra("from_handle", false));
        assertTrue(activity.isFinishing());
    }

    /**
     * An e-book opened from another app by a premium user (no ads to wait for): the e-book viewer
     * shows it, and back closes the viewer at once.
     */
    @Test
    public void viewedEpubClosesOnBackForAPremiumUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("Premium", 1).commit();
        File epub = new File(app.getExternalFilesDir(null), "novel.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes("UTF-8"));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(epub), "application/epub+zip");
        HandleFileActivity activity = Robolectric.buildActivity(HandleFileActivity.class, view).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("HandleFileActivity started nothing", started);
        assertEquals(EbookViewActivity.class.getName(), started.getComponent().getClassName());
        EbookViewActivity viewer = Robolectric.buildActivity(EbookViewActivity.class, started).setup().get();
        viewer.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }
}
