/*
 * Binds a screen's views through a base binding class and keeps a table of layout view IDs with
 * their binding slot numbers. It tracks whether a rebind is pending with a single dirty flag:
 * invalidateAll() raises the flag and asks the library for a rebind, and hasPendingBindings()
 * reads it under the same lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.synedor.documentreader.wordoffice.R;

/**
 * Unlike the other bindings, dirtyFlags starts at 0 and no constructor here sets it, so
 * hasPendingBindings() is false until something else raises it.
 */
public final class AddFilesBinding extends AddFilesLayoutBinding {

    /**
     * Maps 25 layout view IDs to slot numbers 2 through 26, so slots 0 and 1 have no ID entry.
     */
    public static final SparseIntArray ADD_FILES_IDS;

    public long dirtyFlags;

    static {
        ADD_FILES_IDS = new SparseIntArray();
        ADD_FILES_IDS.put(R.id.banner_ad, 2);
        ADD_FILES_IDS.put(R.id.myCoordinatorLayout, 3);
        ADD_FILES_IDS.put(R.id.appbar, 4);
        ADD_FILES_IDS.put(R.id.toolbar, 5);
        ADD_FILES_IDS.put(R.id.toDoEmptyView, 6);
        ADD_FILES_IDS.put(R.id.recyclerView, 7);
        ADD_FILES_IDS.put(R.id.parentfloatbutton, 8);
        ADD_FILES_IDS.put(R.id.addFilesFAB, 9);
        ADD_FILES_IDS.put(R.id.addCameraFAB, 10);
        ADD_FILES_IDS.put(R.id.lyt_addFiles, 11);
        ADD_FILES_IDS.put(R.id.fabadd, 12);
        ADD_FILES_IDS.put(R.id.lyt_addCloudFiles, 13);
        ADD_FILES_IDS.put(R.id.converttopdf, 14);
        ADD_FILES_IDS.put(R.id.lyt_documentCollage, 15);
        ADD_FILES_IDS.put(R.id.collageit, 16);
        ADD_FILES_IDS.put(R.id.cvCollection, 17);
        ADD_FILES_IDS.put(R.id.cvAddImage, 18);
        ADD_FILES_IDS.put(R.id.cvImageToPdf, 19);
        ADD_FILES_IDS.put(R.id.banner_root, 20);
        ADD_FILES_IDS.put(R.id.view_d, 21);
        ADD_FILES_IDS.put(R.id.loading_view, 22);
        ADD_FILES_IDS.put(R.id.icon_card, 23);
        ADD_FILES_IDS.put(R.id.ad_body, 24);
        ADD_FILES_IDS.put(R.id.ad_headline, 25);
        ADD_FILES_IDS.put(R.id.tvActionBtnTitle, 26);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending. Calling this again while a rebind is queued
            // leaves the flag at 1 and only requests another rebind.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Passes all seven arguments straight to the superclass in the same order and sets nothing of
     * its own.
     */
    public AddFilesBinding(View view, View bindingComponent, View appbarLayout, FrameLayout toolbar, LinearLayout headerLayout, View bannerContainer, View pdfName) {
        super(view, bindingComponent, appbarLayout, toolbar, headerLayout, bannerContainer, pdfName);
    }
}
