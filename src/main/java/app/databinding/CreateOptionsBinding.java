/*
 * Concrete create-options binding. Its constructor forwards views it has already been handed
 * straight to the base class. It keeps the same dirty-flag bookkeeping as the other data bindings:
 * invalidateAll sets a flag and requests a rebind, and hasPendingBindings reports whether that
 * flag is nonzero. A static table assigns slots 1 to 7 to the sheet's ids.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Space;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.card.MaterialCardView;

public final class CreateOptionsBinding extends CreateOptionsBaseBinding {

    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.ivClose, 1);
        sparseIntArray.put(R.id.tvImageToPdf, 2);
        sparseIntArray.put(R.id.tvScanDocument, 3);
        sparseIntArray.put(R.id.llDoc, 4);
        sparseIntArray.put(R.id.llXls, 5);
        sparseIntArray.put(R.id.llPpt, 6);
        sparseIntArray.put(R.id.llPdf, 7);
    }

    /**
     * The constructor never sets this, so it starts at 0 and hasPendingBindings returns false
     * until invalidateAll has been called.
     */
    public long mDirtyFlags;

    @Override
    public final void invalidateAll() {
        // The write is under the instance lock so a concurrent hasPendingBindings sees either the
        // old value or 1, never a torn long.
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Only 0 means no pending bindings; any other value returns true.
            if (this.mDirtyFlags == 0L) return false;
        }
        return true;
    }

    /**
     * Arguments pass through unchanged and in the base constructor's order, so the same
     * card-ordering rule applies.
     */
    public CreateOptionsBinding(View root, ImageButton closeButton, MaterialCardView docCard, Space spacer, MaterialCardView xlsCard, MaterialCardView pptCard, MaterialCardView pdfCard, MaterialCardView extraCard) {
        super(root, closeButton, docCard, spacer, xlsCard, pptCard, pdfCard, extraCard);
    }
}
