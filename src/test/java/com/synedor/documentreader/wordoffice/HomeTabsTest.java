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
    public void toolsTabCategoryChipNarrowsTheList() {
        MainActivity home = openTab(R.id.toolsFragment);
        RecyclerView tools = home.findViewById(R.id.tools_list);
        int all = tools.getAdapter().getItemCount();
        layOut(tools);
        tools.findViewById(R.id.tools_category_pdf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tools.getAdapter().getItemCount() < all);
    }

    /** Lays the list out at a phone's size, so that its rows are made. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
    }
}
