package com.synedor.documentreader.wordoffice;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's bottom bar: the Favorite and Tools tabs show their lists. */
@RunWith(RobolectricTestRunner.class)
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
        tools.findViewById(R.id.tools_category_pdf).performClick();
        assertTrue(settledCount(tools, all) < all);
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
