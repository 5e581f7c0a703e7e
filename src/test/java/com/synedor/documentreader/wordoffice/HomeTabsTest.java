package com.synedor.documentreader.wordoffice;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's bottom bar: the Favorite and Tools tabs show their lists; each Tools row shows what its
 * kind holds (the featured tool's button, the category chips, the empty row's words).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeTabsTest {

    MainActivity openTab(int tab) {
        Application app = RuntimeEnvironment.getApplication();
        // Home reads the first external volume (as HomeListScanTest sets it up).
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void favoriteTabShowsItsList() {
        MainActivity home = openTab(R.id.favoriteFragment);
        assertTrue(home.findViewById(R.id.rv_Favorite).isShown());
    }

    @Test
    public void toolsTabCategoryChipNarrowsTheList() throws Exception {
        MainActivity home = openTab(R.id.toolsFragment);
        RecyclerView tools = home.findViewById(R.id.tools_list);
        // The list's contents are diffed off the main thread, so counts are read once they settle.
        int all = settledCount(tools, Integer.MAX_VALUE);
        layOut(tools);
        Taps.tap(tools, home.getString(R.string.tools_featured_action));
        assertEquals("android.intent.action.OPEN_DOCUMENT", shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        Taps.tap(tools, home.getString(R.string.tools_category_pdf));
        int pdf = settledCount(tools, all);
        assertTrue(pdf < all);

        // A search no tool matches leaves the empty row, which says so.
        ((EditText) tools.findViewById(R.id.tools_search)).setText("zzz");
        settledCount(tools, pdf);
        layOut(tools);
        assertNotNull(Taps.shown(tools, home.getString(R.string.tools_empty_title)));
    }

    /** The list's item count once it differs from [old] (or after two seconds). */
    static int settledCount(RecyclerView list, int old) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int n = list.getAdapter().getItemCount();
            if (n > 0 && n != old) return n;
            Thread.sleep(50);
        }
        return list.getAdapter().getItemCount();
    }

    /** Lays the list out at a phone's size, so that its rows are made. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
    }
}
