/*
 * Creates two PDFs in the download folder, waits for home's ALL list to show both, and taps each
 * row so both are recorded as recent. It then switches the bottom bar to Recent and drives the
 * shared search field: upper-case, unmatched and lower-case text leave one, zero and one rows. On
 * the remaining alpha row it taps the star, checks the favourites store, and opens the options
 * sheet and its details dialog. Last, it checks the Favourite tab's search using the same field.
 * The row helper builds detached, bound rows from a list's adapter.
 */
package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.files2.AppUtils;
import app.recent.ui.FileListFragment;
import app.recent.ui.FavoriteFragment;
import app.recent.ui.RecentFilesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Recent tab lists the files opened from home; its search keeps the rows whose name holds the
 * typed text, and a row's star and options sheet act on that file. The Favourite tab's search
 * works alike.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeRecentTabTest {

    @Test
    public void recentTabFiltersByTypedTextAndOpensARowsOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File alpha = HomeListScanTest.downloadPdf("alpha_notes.pdf");
        HomeListScanTest.downloadPdf("beta_report.pdf");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        FileListFragment all = null;
        // Polls up to 100 times, 100 ms apart, and re-reads the fragment list on each pass because
        // the ALL-filter list may be added or filled later. It stops once that list holds at least
        // two items.
        for (int i = 0; i < 100 && (all == null || all.getItems() == null || all.getItems().size() < 2); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof FileListFragment && "ALL".equals(((FileListFragment) f).getFilterType())) all = (FileListFragment) f;
            }
        }
        assertNotNull(all);
        // Opening both files from home records them as recent.
        row(all.getRecyclerView(), 0).performClick();
        // row binds a new holder on each call, so each click runs the listener bound for that
        // position.
        row(all.getRecyclerView(), 1).performClick();

        assertEquals("the create-file button shows at start", View.VISIBLE, home.getBinding().tabButton.getVisibility());
        ((BottomNavigationView) home.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.recentFragment);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecentFilesFragment recent = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecentFilesFragment) recent = (RecentFilesFragment) f;
        }
        assertNotNull(recent);
        // Two entries, one for each file tapped above.
        assertEquals(2, recent.getRecentFiles().size());

        home.findViewById(R.id.ivSearch).performClick();
        EditText search = home.findViewById(R.id.etSearchDoc);
        // ALPHA matches alpha_notes.pdf only if matching ignores case, and beta_report.pdf holds
        // neither spelling.
        search.setText("ALPHA");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recent.getRecentFiles().size());
        assertEquals("alpha_notes.pdf", recent.getRecentFiles().get(0).getPdfName());
        search.setText("nothing like it");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recent.getRecentFiles().size());
        // With no rows left, the empty-state view is shown.
        assertEquals(View.VISIBLE, recent.requireView().findViewById(R.id.llEmptyRecent).getVisibility());
        // Goes back to a one-row match, so row 0 below is alpha_notes.pdf.
        search.setText("alpha");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The row's star marks the file; its menu opens the options sheet, whose details row
        // shows the file.
        RecyclerView list = recent.requireView().findViewById(R.id.rvRecent);
        row(list, 0).findViewById(R.id.ivPdfFav).performClick();
        // Favourites are stored by absolute path.
        assertTrue(AppUtils.loadFavorites(app).contains(alpha.getAbsolutePath()));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(list, 0).findViewById(R.id.ivPdfMenu).performClick();
        // The latest dialog is now the options sheet that the menu icon opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("alpha_notes.pdf", ((TextView) sheet.findViewById(R.id.tvPdfName)).getText().toString());
        sheet.findViewById(R.id.llDetails).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Tapping details opens a second dialog, so the latest dialog is no longer the sheet.
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(alpha.getAbsolutePath(), ((TextView) details.findViewById(R.id.tvFilePath)).getText().toString());

        // The Favourite tab's search works the same way on the starred file.
        ((BottomNavigationView) home.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.favoriteFragment);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FavoriteFragment favorites = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoriteFragment) favorites = (FavoriteFragment) f;
        }
        // Only alpha was starred, so the Favourite tab holds one file before any search.
        assertEquals(1, favorites.getFiles().size());
        home.findViewById(R.id.ivSearch).performClick();
        // beta_report.pdf is recent but not a favourite, so its name finds nothing here.
        search.setText("beta");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, favorites.getFiles().size());
        // Mixed case finds the starred file again.
        search.setText("Alpha");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, favorites.getFiles().size());
    }

    /** Row [position] of [list], bound by the list's own adapter. */
    static View row(RecyclerView list, int position) {
        // The holder is made and bound but never attached to list, and position must be below the
        // adapter's item count.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
