package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.recent.ui.FileListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The star of a home row's options sheet: the file becomes a favourite and the other home tab redraws its row. */
@RunWith(RobolectricTestRunner.class)
public class HomeFavoriteStarTest {

    private FileListFragment pdfTab;
    private final List<Integer> redrawn = new ArrayList<>();

    /**
     * Puts {@code name} in Download, opens home and waits for both tabs to list it; returns the ALL
     * tab's row for it, and records from then on which PDF tab rows are redrawn.
     */
    private RecyclerView.ViewHolder homeRowOf(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = HomeListScanTest.downloadPdf(name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        FileListFragment all = null;
        for (int i = 0; i < 100 && (pdfTab == null || pdfTab.getItems() == null
                || pdfTab.getItems().isEmpty() || !pdf.getPath().equals(pdfTab.getItems().get(0).getAbsPath())); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof FileListFragment)) continue;
                if ("ALL".equals(((FileListFragment) f).getFilterType())) all = (FileListFragment) f;
                if ("PDF".equals(((FileListFragment) f).getFilterType())) pdfTab = (FileListFragment) f;
            }
        }
        assertNotNull(all);
        assertNotNull(pdfTab);
        assertEquals(pdf.getPath(), pdfTab.getItems().get(0).getAbsPath());
        pdfTab.showPdfAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                redrawn.add(start);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                redrawn.add(start);
            }
        });

        // Taps within a second of the last are ignored.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        RecyclerView list = all.getRecyclerView();
        RecyclerView.Adapter adapter = list.getAdapter();
        int position = all.getItems().indexOf(pdfTab.getItems().get(0));
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row;
    }

    @Test
    public void sheetStarRedrawsTheRowOnTheOtherTab() throws Exception {
        // The ALL tab's row "more" icon opens the options sheet; its star marks the file.
        homeRowOf("starred.pdf").itemView.findViewById(R.id.ivPdfMenu).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ivPdfFav).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pdfTab.getItems().get(0).isFav());
        assertTrue("PDF tab rows redrawn: " + redrawn, redrawn.contains(0));
    }

    /** The row's own star, on a file whose name holds a "+": the PDF tab redraws that row too. */
    @Test
    public void rowStarOfANameWithAPlusRedrawsTheRowOnTheOtherTab() throws Exception {
        homeRowOf("C++ notes.pdf").itemView.findViewById(R.id.ivPdfFav).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pdfTab.getItems().get(0).isFav());
        assertTrue("PDF tab rows redrawn: " + redrawn, redrawn.contains(0));
    }
}
