/*
 * Drives the scanner's import button in Robolectric and answers the gallery picker with two
 * content URIs. It then checks that the next activity the scanner starts is PhotoEditorWBActivity,
 * with both URIs in "extra_pages". The calls must run in order: click, read the recorded picker
 * start, deliver the result to it, idle the main looper, read the editor start.
 */
package com.synedor.documentreader.wordoffice.scan;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.synedor.documentreader.wordoffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Images imported into the scanner go together to the page editor, in the order picked. */
@RunWith(RobolectricTestRunner.class)
public class ScannerImportTest {

    @Test
    public void importedImagesOpenThePageEditor() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The click makes the scanner start the picker for a result, and the shadow records that
        // start. receiveResult must be given the same recorded intent so the answer reaches the
        // scanner's result handling.
        scanner.findViewById(R.id.llImportImage).performClick();
        ShadowActivity shadow = shadowOf(scanner);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();

        Uri first = Uri.parse("content://media/picked/1");
        Uri second = Uri.parse("content://media/picked/2");
        // Both URIs go in ClipData, the form a multi-select pick answers with; the intent's data
        // field stays empty.
        ClipData clip = ClipData.newRawUri("page", first);
        clip.addItem(new ClipData.Item(second));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);
        // Running the queued main-thread work records the editor start before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(PhotoEditorWBActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<Uri> pages = editor.getParcelableArrayListExtra("extra_pages");
        assertEquals(2, pages.size());
        // Matching index 1 against the second URI proves the pick order is kept, not just the
        // count.
        assertEquals(second, pages.get(1));
    }
}
