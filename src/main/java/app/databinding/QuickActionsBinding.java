package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.synedor.documentreader.wordoffice.R;

/**
 * dirtyFlags has no initializer and no constructor sets it, so hasPendingBindings() returns false
 * for a new instance.
 */
public final class QuickActionsBinding extends ConstraintLayoutBinding {

    /**
     * Values 1 to 6 are the fixed slots for these ids. Changing one moves that view to another
     * slot.
     */
    public static final SparseIntArray QUICK_IDS;
    public long dirtyFlags;

    static {
        QUICK_IDS = new SparseIntArray();
        QUICK_IDS.put(R.id.quickTitle, 1);
        QUICK_IDS.put(R.id.quickActionsRow, 2);
        QUICK_IDS.put(R.id.quickScan, 3);
        QUICK_IDS.put(R.id.quickImagePdf, 4);
        QUICK_IDS.put(R.id.quickTools, 5);
        QUICK_IDS.put(R.id.quickOpen, 6);
    }

    public QuickActionsBinding(View parent, ConstraintLayout constraint) {
        super(parent, constraint);
    }

    @Override
    public final void invalidateAll() {
        // Writes and reads of dirtyFlags both lock this, so a flag set here is seen by hasPendingBindings().
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

}
