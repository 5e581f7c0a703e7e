/*
 * Binds a file conversion list screen. The public constructor gathers the views into a five-slot
 * array keyed by FILE_CONVERT_IDS. The private constructor casts them, registers the binding on
 * the root and marks a first rebind pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FileConvertBinding extends LayoutBindingBase {

    /**
     * Maps the toolbar, list, empty view and add button to slots 1 through 4; slot 0 is the
     * RelativeLayout root.
     */
    public static final SparseIntArray FILE_CONVERT_IDS;
    /**
     * -1 keeps hasPendingBindings() true until the constructor sets the flag to 1.
     */
    public long dirtyFlags = -1;

    static {
        FILE_CONVERT_IDS = new SparseIntArray();
        FILE_CONVERT_IDS.put(R.id.toolbar, 1);
        FILE_CONVERT_IDS.put(R.id.rcv_file_convert, 2);
        FILE_CONVERT_IDS.put(R.id.toDoEmptyView, 3);
        FILE_CONVERT_IDS.put(R.id.fab_add, 4);
    }

    public FileConvertBinding(View view) {
        // Length 5 is the highest slot, 4, plus one.
        this(view, mapBindings(view, 5, FILE_CONVERT_IDS));
    }

    private FileConvertBinding(View view, Object[] object) {
        // LayoutBindingBase gets the root view and a null binding component; unlike the other
        // bindings, no views are kept in fields.
        super(view, null);
        final FloatingActionButton fabAdd = (com.google.android.material.floatingactionbutton.FloatingActionButton) object[4];
        final RecyclerView rcvFileConvert = (androidx.recyclerview.widget.RecyclerView) object[2];
        final LinearLayout toDoEmptyView = (android.widget.LinearLayout) object[3];
        final Toolbar toolbar = (androidx.appcompat.widget.Toolbar) object[1];
        final RelativeLayout rlCnvDf = (android.widget.RelativeLayout) object[0];
        rlCnvDf.setTag(null);

        setRootTag(view);
        // The flag is set under the lock before requestRebind() runs, so hasPendingBindings() is true
        // until executeBindings() resets it.
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Overwrites any value, including the initial -1, with 1, so hasPendingBindings()
            // stays true.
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

}
