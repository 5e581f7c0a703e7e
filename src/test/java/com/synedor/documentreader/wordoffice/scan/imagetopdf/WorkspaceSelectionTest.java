package com.synedor.documentreader.wordoffice.scan.imagetopdf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;
import com.synedor.documentreader.wordoffice.scan.ScannerOutputsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import imagetopdf.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image workspace's grid: a held press selects a page (the action mode's title counts the
 * selection, and the held finger moves nothing), a tap then toggles, the mode's close clears it,
 * its Delete removes the selected page; a page's handle drags it to a new place; the cards
 * under the grid add images and save the PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WorkspaceSelectionTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        ScannerOutputsTest.clearFileProviderRoots();
    }

    @Test
    public void heldPressSelectsAndHandleReorders() throws Exception {
        // As the Tools tab opens it: the picker, then the page editor, hand three pages in.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageToPDFActivity.class).putExtra("ActivityAction", "FileSearch");
        ImageToPDFActivity ws = Robolectric.buildActivity(ImageToPDFActivity.class, start).setup().get();
        ArrayList<Uri> pages = new ArrayList<>(Arrays.asList(ScannerOutputsTest.page("p1"), ScannerOutputsTest.page("p2"), ScannerOutputsTest.page("p3")));
        Intent picked = new Intent().setData(pages.get(0));
        picked.setClipData(ClipData.newRawUri("page", pages.get(0)));
        for (Uri p : pages.subList(1, 3)) picked.getClipData().addItem(new ClipData.Item(p));
        shadowOf(ws).receiveResult(shadowOf(ws).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult editor = shadowOf(ws).getNextStartedActivityForResult();
        shadowOf(ws).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_pages", pages));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = ws.recyclerView;

        long t = touch(grid, MotionEvent.ACTION_DOWN, cell(grid, 0).findViewById(R.id.lyt_parent), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touch(grid, MotionEvent.ACTION_MOVE, cell(grid, 2), t);
        touch(grid, MotionEvent.ACTION_UP, cell(grid, 2), t);
        assertEquals("1", ws.actionMode.getTitle());
        assertEquals(Arrays.asList(pages.get(0), pages.get(1), pages.get(2)), order());
        Taps.tap(cell(grid, 2), R.id.lyt_parent);
        assertEquals("2", ws.actionMode.getTitle());
        assertNull(shadowOf(ws).getNextStartedActivityForResult());
        ws.findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ws.actionMode);
        assertEquals(0, ws.adapter.selectedItems.size());

        // A held press selects the middle page again; the mode's Delete removes it.
        t = touch(grid, MotionEvent.ACTION_DOWN, cell(grid, 1).findViewById(R.id.lyt_parent), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touch(grid, MotionEvent.ACTION_UP, cell(grid, 1), t);
        Taps.tap(ws.getWindow().getDecorView(), ws.getString(R.string.image_pdf_delete));
        assertNull(ws.actionMode);
        assertEquals(Arrays.asList(pages.get(0), pages.get(2)), order());
        assertEquals(2, grid.getAdapter().getItemCount());

        t = touch(grid, MotionEvent.ACTION_DOWN, cell(grid, 0).findViewById(R.id.itemSelector), 0);
        touch(grid, MotionEvent.ACTION_MOVE, cell(grid, 1), t);
        touch(grid, MotionEvent.ACTION_UP, cell(grid, 1), t);
        assertEquals(Arrays.asList(pages.get(2), pages.get(0)), order());

        // The cards under the grid: Add image opens the picker again, Image to PDF the save options.
        View window = ws.getWindow().getDecorView();
        Taps.tap(window, ws.getString(R.string.add_image));
        assertEquals("android.provider.action.PICK_IMAGES", shadowOf(ws).getNextStartedActivityForResult().intent.getAction());
        Taps.tap(window, ws.getString(R.string.image_pdf_create));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ws.getSupportFragmentManager().findFragmentByTag("convertPDFOption"));
    }

    /** The grid at a phone's size, laid out again (as after each frame), and the cell at {@code pos}. */
    static View cell(RecyclerView grid, int pos) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        return grid.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Where the last touch went, in the grid's coordinates; a move glides from there in ten steps. */
    private float lastX, lastY;

    /** Sends the grid a touch at the middle of {@code on} (a down starts a gesture); gives its down time. */
    private long touch(RecyclerView grid, int action, View on, long down) {
        int[] g = new int[2], v = new int[2];
        grid.getLocationInWindow(g);
        on.getLocationInWindow(v);
        float x = v[0] - g[0] + on.getWidth() / 2f, y = v[1] - g[1] + on.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) down = now;
        for (int i = action == MotionEvent.ACTION_MOVE ? 1 : 10; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, now, action, lastX + (x - lastX) * i / 10, lastY + (y - lastY) * i / 10, 0));
            if (action == MotionEvent.ACTION_MOVE) cell(grid, 0);
        }
        lastX = x;
        lastY = y;
        return down;
    }

    private static ArrayList<Uri> order() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Object item : ImageToPDFActivity.images) uris.add(((ImageItem) item).uri);
        return uris;
    }
}
