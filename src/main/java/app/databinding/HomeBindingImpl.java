/*
 * Data binding for the home screen. A static table gives ids slots 3 to 26. The constructor has
 * mapBindings fill 27 slots and casts them into HomeBinding's constructor, wrapping the toolbar
 * slot in a nested SearchBarBinding. It then checks that the shimmer slot contains an ad label,
 * clears tags, stores itself on the root and requests a rebind. Slots 0 to 2 have no id entry; the
 * constructor treats them as the drawer root, a ConstraintLayout and the content frame.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import codec.DocumentIdCodec;
import androidx.databinding.ViewDataBinding;

public final class HomeBindingImpl extends HomeBinding {

    /**
     * Slot numbers here must match the objList indexes read in the private constructor. Changing
     * one without the other binds the wrong view or throws ClassCastException.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.homeToolbar, 3);
        sparseIntArray.put(R.id.shimmer_layout, 4);
        sparseIntArray.put(R.id.nav_view, 5);
        sparseIntArray.put(R.id.nav_version_container, 6);
        sparseIntArray.put(R.id.tvVersion, 7);
        sparseIntArray.put(R.id.linear1, 8);
        sparseIntArray.put(R.id.view, 9);
        sparseIntArray.put(R.id.frameTab, 10);
        sparseIntArray.put(R.id.tabLayout, 11);
        sparseIntArray.put(R.id.viewFavorite, 12);
        sparseIntArray.put(R.id.swiperefresh, 13);
        sparseIntArray.put(R.id.layoutGivePermission, 14);
        sparseIntArray.put(R.id.cv_pick_file, 15);
        sparseIntArray.put(R.id.viewPager, 16);
        sparseIntArray.put(R.id.container, 17);
        sparseIntArray.put(R.id.flBottomNav, 18);
        sparseIntArray.put(R.id.bottomNav, 19);
        sparseIntArray.put(R.id.ivCreateFile, 20);
        sparseIntArray.put(R.id.lnl_permission, 21);
        sparseIntArray.put(R.id.img_per, 22);
        sparseIntArray.put(R.id.btn_grant, 23);
        sparseIntArray.put(R.id.img_close_permission, 24);
        sparseIntArray.put(R.id.view_d, 25);
        sparseIntArray.put(R.id.adView_container, 26);
    }

    public long mDirtyFlags;

    public HomeBindingImpl(View root) {
        // 27 is the highest slot in the table (26) plus one. A new slot beyond 26 needs this count
        // raised.
        this(root, ViewDataBinding.mapBindings(root, 27, sViewsWithIds));
    }

    private HomeBindingImpl(View root, Object[] objList) {
        // Slot 3 is wrapped with SearchBarBinding.bind and becomes null when that view is absent.
        // Slot 4 is not passed on; it is only checked below. A wrong cast in any slot throws
        // ClassCastException before any field is set.
        super(root, (FrameLayout) objList[2], (BottomNavigationView) objList[19], (AppCompatButton) objList[23], (FrameLayout) objList[17], (CardView) objList[15], (DrawerLayout) objList[0], (FrameLayout) objList[18], (FrameLayout) objList[10], objList[3] != null ? SearchBarBinding.bind((View) objList[3]) : null, (TextView) objList[24], (MaterialButton) objList[20], (LinearLayout) objList[14], (RelativeLayout) objList[21], (SwipeRefreshLayout) objList[13], (TabLayout) objList[11], (TextView) objList[7], (View) objList[9], (View) objList[25], (View) objList[12], (ConstraintLayout) objList[1], (LinearLayout) objList[26]);
        this.mDirtyFlags = -1;
        // The shimmer placeholder layout must contain its ad label
        if (objList[4] != null) {
            View bindingN = (View) objList[4];
            // The lookup runs only when slot 4 exists, so a layout variant without the shimmer
            // view skips this check entirely. When the label is missing, getResourceName turns
            // R.id.ad_label into a readable name for the exception.
            TextView textView = (TextView) DocumentIdCodec.findChildViewById(R.id.ad_label, bindingN);
            if (textView == null) {
                String s3 = bindingN.getResources().getResourceName(R.id.ad_label);
                throw new NullPointerException("Missing required view with ID: ".concat(s3));
            }
        }
        // The tags on the views from slots 2, 0 and 1 are cleared after mapping and before
        // setRootTag. Reversing this order would wipe the root's binding tag, because drawerLayout
        // comes from slot 0.
        this.contentFrame.setTag(null);
        this.drawerLayout.setTag(null);
        ((ConstraintLayout) objList[1]).setTag(null);
        setRootTag(root);
        synchronized (this) {
            // Marked dirty under the lock before requestRebind, so the scheduled rebind and any
            // concurrent hasPendingBindings call see pending work.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Resets the flags to the single bit 1, the same state the constructor leaves, and
            // schedules a rebind.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag value counts as pending; only 0 returns false.
            if (this.mDirtyFlags == 0L) return false;
        }
        return true;
    }
}
