/*
 * Creates three PDFs, waits for home's list to show all three, then uses the sort sheet twice:
 * Title with Descending, then Title with Ascending, each confirmed with Done. After each sort it
 * compares the names the list binds. A last opening of the sheet is closed with Cancel. Names are
 * read by binding a new holder for each adapter position of the first shown non-empty list and
 * reading its name view.
 */
package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The home list's sort sheet: Title with Descending, then Done, lists the files by name from Z to
 * A; with Ascending from A to Z; Cancel closes the sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeSortTest {

    @Test
    public void sortByTitleAscending() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The files are created out of order, so neither expected order is simply the creation
        // order.
        for (String name : new String[]{"beta.pdf", "alpha.pdf", "gamma.pdf"}) HomeListScanTest.downloadPdf(name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        List<String> names = new ArrayList<>();
        // Polls up to 100 times, 100 ms apart, until three names are bound.
        for (int i = 0; i < 100 && names.size() < 3; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            names = shownNames(activity.getWindow().getDecorView());
        }
        assertEquals(3, names.size());

        // Descending runs first, so the ascending result has to come from a re-sort and not from
        // the order the list already had.
        assertEquals(Arrays.asList("gamma.pdf", "beta.pdf", "alpha.pdf"), sortBy(activity, "Descending"));
        assertEquals(Arrays.asList("alpha.pdf", "beta.pdf", "gamma.pdf"), sortBy(activity, "Ascending"));

        activity.findViewById(R.id.ivSort).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Taps.tap(sheet.getWindow().getDecorView(), "Cancel");
        // Cancel alone has to close the sheet; the list order is not checked here.
        assertFalse(sheet.isShowing());
    }

    /** Sorts the home list by Title in {@code direction} through the sort sheet; the names shown after. */
    private static List<String> sortBy(MainActivity activity, String direction) {
        activity.findViewById(R.id.ivSort).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        // Sheet options are tapped by the words they show, in the order Title, direction, Done.
        Taps.tap(root, "Title");
        Taps.tap(root, direction);
        Taps.tap(root, "Done");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Done has to close the sheet before the names are read.
        assertFalse(sheet.isShowing());
        return shownNames(activity.getWindow().getDecorView());
    }

    /** The file names of the shown home list's rows, in order. */
    private static List<String> shownNames(View v) {
        List<String> names = new ArrayList<>();
        RecyclerView list = shownList(v);
        if (list == null) return names;
        RecyclerView.Adapter adapter = list.getAdapter();
        // Reads every adapter position, not just the attached children, so rows off screen are
        // counted too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView name = row.itemView.findViewById(R.id.tvPdfName);
            // Rows without a name view are skipped, so the result can be shorter than the item
            // count.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Searches depth-first and returns the first shown RecyclerView whose adapter holds at least
     * one item. It returns null when none is found, which shownNames turns into an empty list.
     */
    private static RecyclerView shownList(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = shownList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
