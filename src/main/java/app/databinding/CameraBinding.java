/*
 * Concrete binding for the camera layout. A static table gives each view id a slot number. The
 * constructor asks ViewDataBinding.mapBindings to walk the root view into an array of slots, casts
 * the needed slots into the base-class fields, then marks itself dirty and requests a rebind.
 * mDirtyFlags is the only mutable state. It is read and written under the instance lock by the
 * constructor, invalidateAll and hasPendingBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.tabs.TabLayout;
import com.ixronia.doc.scanner.view.DocumentCameraView;
import androidx.databinding.ViewDataBinding;

public final class CameraBinding extends CameraBaseBinding {

    /**
     * Id-to-slot table used by mapBindings. Slots run from 1 to 18. Slot 0 is not listed because
     * it is the root, which the constructor casts to RelativeLayout. Slot numbers here must agree
     * with the indexes read in the private constructor.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.llCameraTopBar, 1);
        sparseIntArray.put(R.id.ivClose, 2);
        sparseIntArray.put(R.id.ivFlash, 3);
        sparseIntArray.put(R.id.ivGrid, 4);
        sparseIntArray.put(R.id.cameraView, 5);
        sparseIntArray.put(R.id.rlCameraBottom, 6);
        sparseIntArray.put(R.id.cameraStateProcessing, 7);
        sparseIntArray.put(R.id.ivCameraStateReady, 8);
        sparseIntArray.put(R.id.ivTakePicture, 9);
        sparseIntArray.put(R.id.llImportImage, 10);
        sparseIntArray.put(R.id.llDone, 11);
        sparseIntArray.put(R.id.clCameraRecentImages, 12);
        sparseIntArray.put(R.id.llCameraRecentImagesInner, 13);
        sparseIntArray.put(R.id.cardThumbnail, 14);
        sparseIntArray.put(R.id.ivCameraRecentImageView, 15);
        sparseIntArray.put(R.id.tvCameraRecentText, 16);
        sparseIntArray.put(R.id.tabLayout, 17);
        sparseIntArray.put(R.id.banner, 18);
    }

    public long mDirtyFlags;

    public CameraBinding(View root) {
        // The array size 19 must be at least one more than the highest slot in sViewsWithIds (18 +
        // 1). If a new id gets slot 19 without raising this count, reading objList[19] would fall
        // outside the array.
        this(root, ViewDataBinding.mapBindings(root, 19, sViewsWithIds));
    }

    private CameraBinding(View root, Object[] objList) {
        // Each slot is cast to the type the base constructor expects, in the base's parameter
        // order. For example, slot 15 becomes ivCameraRecentImageView, slot 8 ivCameraStateReady,
        // and slots 11 and 10 become llDone and llImportImage. A mismatch between a slot's view
        // and its cast throws ClassCastException here.
        super(root, (FrameLayout) objList[18], (ProgressBar) objList[7], (DocumentCameraView) objList[5], (CardView) objList[14], (CoordinatorLayout) objList[12], (AppCompatImageView) objList[15], (AppCompatImageView) objList[8], (AppCompatImageView) objList[2], (AppCompatImageView) objList[3], (AppCompatImageView) objList[4], (AppCompatImageView) objList[9], (LinearLayoutCompat) objList[11], (LinearLayoutCompat) objList[10], (TabLayout) objList[17], (AppCompatTextView) objList[16]);
        // -1 sets all 64 bits. The synchronized block below replaces this with 1 before any rebind
        // is requested.
        this.mDirtyFlags = -1;
        ((RelativeLayout) objList[0]).setTag(null);
        // setRootTag stores this binding on the root view, so the root can later be mapped back to
        // its binding.
        setRootTag(root);
        synchronized (this) {
            // The flag is written under the lock because hasPendingBindings reads it under the
            // same lock, possibly from another thread. Setting it before requestRebind makes sure
            // the scheduled rebind sees pending work.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // invalidateAll resets the flags to the single bit 1, the same value the constructor
            // uses, so a full rebind is pending again.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, not just 1, counts as pending. Only 0 means nothing is left to
            // bind.
            if (this.mDirtyFlags == 0L) return false;
        }
        return true;
    }
}
