package com.synedor.documentreader.wordoffice.scan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import photoeditor.data.FilterType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page editor: a tapped filter row applies to the page shown, and the pages save. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorFilterTest {

    @Test
    public void filterRowAppliesToTheCurrentPageAndSaves() throws Exception {
        PhotoEditorWBActivity editor = openEditor();
        editor.findViewById(R.id.btnNext).performClick();
        idle();
        RecyclerView filters = editor.findViewById(R.id.rvFilters);
        filters.getChildAt(FilterType.CONTRAST.ordinal()).performClick();
        idle();
        assertEquals(FilterType.CONTRAST, editor.getViewModel().getValue().getPages().getValue().get(0).getFilterType());
        assertEquals(FilterType.NONE, editor.getViewModel().getValue().getPages().getValue().get(1).getFilterType());
        assertSaved(editor, 2);
    }

    /** The editor on two scanned pages, as ScannerClickListener opens it. */
    static PhotoEditorWBActivity openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Uri> pages = new ArrayList<>();
        pages.add(ScannerOutputsTest.page("p1"));
        pages.add(ScannerOutputsTest.page("p2"));
        Intent intent = new Intent(app, PhotoEditorWBActivity.class).putParcelableArrayListExtra("extra_pages", pages);
        PhotoEditorWBActivity editor = Robolectric.buildActivity(PhotoEditorWBActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Submit saves the {@code count} pages as image files and hands them back as "result_pages". */
    static void assertSaved(PhotoEditorWBActivity editor, int count) throws Exception {
        // The exporter works with the view model's application (the factory keeps the first one).
        gles2(editor.getViewModel().getValue().getApplication());
        editor.findViewById(R.id.btnSubmit).performClick();
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<Uri> saved = shadowOf(editor).getResultIntent().getParcelableArrayListExtra("result_pages");
        assertEquals(count, saved.size());
        for (Uri page : saved) assertTrue(new File(page.getPath()).length() > 0);
    }

    /** The device offers OpenGL ES 2, which the filter processor asks for. */
    static void gles2(Context context) {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x00020000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
