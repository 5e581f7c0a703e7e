/*
 * Checks that SheetsFragment, hosted alone in a plain FragmentActivity, shows its
 * DocumentPasswordDialog child fragment when given the Uri of an encrypted .xlsx. The file is a
 * small zip holding only a stub xl/workbook.xml, encrypted by OfficeCrypto.protectOoxml with a
 * password that is never entered. The test idles the main looper repeatedly for up to 10 s until
 * the prompt fragment appears.
 */
package com.sysafen.ezteditor.feature.sheets;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.sysafen.ezteditor.core.common.OfficeCrypto;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The sheet editor, opened on a password-protected workbook, shows its password prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SheetsFragmentPasswordTest {

    @Test
    public void protectedWorkbookShowsPasswordPrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        // The zip carries no real workbook content; the test checks only that the prompt appears.
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("xl/workbook.xml"));
            zip.write("<workbook/>".getBytes("UTF-8"));
            zip.closeEntry();
        }
        File book = new File(app.getCacheDir(), "book.xlsx");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(OfficeCrypto.INSTANCE.protectOoxml(zipBytes.toByteArray(), "s3cret"));
        }

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup, so it is already in place when the
        // activity is created and the fragment's views inflate.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        SheetsFragment fragment = SheetsFragment.Companion.newInstance(Uri.fromFile(book), null, "book.xlsx", null, false);
        // commitNow adds the fragment at once, so it is attached before polling starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        long end = System.currentTimeMillis() + 10_000;
        Fragment prompt = null;
        // Each round idles the looper, looks up the child fragment by its tag, then sleeps 10 ms,
        // giving up after 10 s.
        while (prompt == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            prompt = fragment.getChildFragmentManager().findFragmentByTag("DocumentPasswordDialog");
            Thread.sleep(10);
        }
        assertNotNull("no password prompt", prompt);
    }
}
