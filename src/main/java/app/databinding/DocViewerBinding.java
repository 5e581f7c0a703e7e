/*
 * Binds a document viewer screen. The public constructor collects the layout's views into an array
 * indexed by slot, and DOC_VIEWER_IDS decides each view's slot. The private constructor then casts
 * the slots it needs, hands four of them to FrameLayoutBinding, registers the binding on the root
 * and schedules a first rebind. Pending work is tracked by one dirty flag, which the constructor,
 * invalidateAll() and hasPendingBindings() all guard with the binding's own lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.BoxedVertical;
import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Declares no view fields of its own, so the only views kept after construction are the four
 * passed to FrameLayoutBinding.
 */
public final class DocViewerBinding extends FrameLayoutBinding {

    /**
     * Maps each layout view ID to the array slot the private constructor reads it from, using
     * slots 1 through 51; slot 0 is the root and has no ID entry. For example, R.id.banner maps to
     * 51, so the banner arrives as object[51].
     */
    public static final SparseIntArray DOC_VIEWER_IDS;

    /**
     * Starting at -1 means hasPendingBindings() reports true before the constructor sets it to 1.
     */
    public long dirtyFlags = -1;

    static {
        DOC_VIEWER_IDS = new SparseIntArray();
        DOC_VIEWER_IDS.put(R.id.main_appbar, 1);
        DOC_VIEWER_IDS.put(R.id.toolbar, 2);
        DOC_VIEWER_IDS.put(R.id.lnl_toolbar, 3);
        DOC_VIEWER_IDS.put(R.id.img_icon_back, 4);
        DOC_VIEWER_IDS.put(R.id.toolbar_title_edit, 5);
        DOC_VIEWER_IDS.put(R.id.img_rotate, 6);
        DOC_VIEWER_IDS.put(R.id.img_print, 7);
        DOC_VIEWER_IDS.put(R.id.img_bookmark, 8);
        DOC_VIEWER_IDS.put(R.id.img_search, 9);
        DOC_VIEWER_IDS.put(R.id.img_dark_mode, 10);
        DOC_VIEWER_IDS.put(R.id.img_menu, 11);
        DOC_VIEWER_IDS.put(R.id.rll_search, 12);
        DOC_VIEWER_IDS.put(R.id.img_back_search, 13);
        DOC_VIEWER_IDS.put(R.id.searchText, 14);
        DOC_VIEWER_IDS.put(R.id.cancelSearch, 15);
        DOC_VIEWER_IDS.put(R.id.lnl_next_pre, 16);
        DOC_VIEWER_IDS.put(R.id.searchBack, 17);
        DOC_VIEWER_IDS.put(R.id.searchForward, 18);
        DOC_VIEWER_IDS.put(R.id.divider, 19);
        DOC_VIEWER_IDS.put(R.id.swiperefresh, 20);
        DOC_VIEWER_IDS.put(R.id.rll_main, 21);
        DOC_VIEWER_IDS.put(R.id.lnl_main, 22);
        DOC_VIEWER_IDS.put(R.id.rll_search_result, 23);
        DOC_VIEWER_IDS.put(R.id.rll_brightness, 24);
        DOC_VIEWER_IDS.put(R.id.fl_boxed_vertical, 25);
        DOC_VIEWER_IDS.put(R.id.boxed_vertical, 26);
        DOC_VIEWER_IDS.put(R.id.img, 27);
        DOC_VIEWER_IDS.put(R.id.bnt_swipe_mode, 28);
        DOC_VIEWER_IDS.put(R.id.rdt_search, 29);
        DOC_VIEWER_IDS.put(R.id.bnt_next, 30);
        DOC_VIEWER_IDS.put(R.id.bnt_pre, 31);
        DOC_VIEWER_IDS.put(R.id.ivEditMode, 32);
        DOC_VIEWER_IDS.put(R.id.rll_preview, 33);
        DOC_VIEWER_IDS.put(R.id.divider2, 34);
        DOC_VIEWER_IDS.put(R.id.rcv_preview, 35);
        DOC_VIEWER_IDS.put(R.id.lnl_tool, 36);
        DOC_VIEWER_IDS.put(R.id.btnModeOfText, 37);
        DOC_VIEWER_IDS.put(R.id.img_text_mode, 38);
        DOC_VIEWER_IDS.put(R.id.tv_text_mode, 39);
        DOC_VIEWER_IDS.put(R.id.btnGoToPage, 40);
        DOC_VIEWER_IDS.put(R.id.img_jump, 41);
        DOC_VIEWER_IDS.put(R.id.tv_jump, 42);
        DOC_VIEWER_IDS.put(R.id.btnExportPDF, 43);
        DOC_VIEWER_IDS.put(R.id.img_export_pdf, 44);
        DOC_VIEWER_IDS.put(R.id.tv_auto_scroll, 45);
        DOC_VIEWER_IDS.put(R.id.lnl_share, 46);
        DOC_VIEWER_IDS.put(R.id.img_share, 47);
        DOC_VIEWER_IDS.put(R.id.tv_share, 48);
        DOC_VIEWER_IDS.put(R.id.banner_root, 49);
        DOC_VIEWER_IDS.put(R.id.view_d, 50);
        DOC_VIEWER_IDS.put(R.id.banner, 51);
    }

    public DocViewerBinding(View view) {
        // The 52 passed here is the array length, one more than the highest slot 51 in
        // DOC_VIEWER_IDS. Adding a view at slot 52 requires raising this to 53, or reading
        // object[52] throws ArrayIndexOutOfBoundsException.
        this(view, mapBindings(view, 52, DOC_VIEWER_IDS));
    }

    /**
     * The object argument must be the array built by the public constructor: its length must
     * exceed 51, and each slot read here must hold a view of the cast type or be empty.
     */
    private DocViewerBinding(View view, Object[] object) {
        // FrameLayoutBinding receives its four views by position: frameLayout is the banner at
        // slot 51, firstView the divider at 19, secondView divider2 at 34 and thirdView view_d at
        // 50. If a slot number in the map changes without changing it here, the wrong view is
        // bound or a ClassCastException is thrown.
        super(view,
                (android.widget.FrameLayout) object[51],
                (android.view.View) object[19],
                (android.view.View) object[34],
                (android.view.View) object[50]);
        // Each cast checks the slot's view type. A view of another type throws ClassCastException
        // here, while an empty slot casts to null without error.
        final FrameLayout banner = (android.widget.FrameLayout) object[51];
        final LinearLayout bannerRoot = (android.widget.LinearLayout) object[49];
        final Button btnNext = (android.widget.Button) object[30];
        final Button btnPre = (android.widget.Button) object[31];
        final Button btnSwipeMode = (android.widget.Button) object[28];
        final BoxedVertical boxedVertical = (com.synedor.documentreader.wordoffice.BoxedVertical) object[26];
        final LinearLayout btnExportPdf = (android.widget.LinearLayout) object[43];
        final LinearLayout btnGoToPage = (android.widget.LinearLayout) object[40];
        final LinearLayout btnModeOfText = (android.widget.LinearLayout) object[37];
        final ImageButton cancelSearch = (android.widget.ImageButton) object[15];
        final View divider = (android.view.View) object[19];
        final View divider2 = (android.view.View) object[34];
        final CardView flBoxedVertical = (androidx.cardview.widget.CardView) object[25];
        final ImageView img = (android.widget.ImageView) object[27];
        final ImageView imgBackSearch = (android.widget.ImageView) object[13];
        final ImageView imgBookmark = (android.widget.ImageView) object[8];
        final ImageView imgDarkMode = (android.widget.ImageView) object[10];
        final ImageView imgExportPdf = (android.widget.ImageView) object[44];
        final ImageView imgIconBack = (android.widget.ImageView) object[4];
        final ImageView imgJump = (android.widget.ImageView) object[41];
        final ImageView imgMenu = (android.widget.ImageView) object[11];
        final ImageView imgPrint = (android.widget.ImageView) object[7];
        final ImageView imgRotate = (android.widget.ImageView) object[6];
        final ImageView imgSearch = (android.widget.ImageView) object[9];
        final ImageView imgShare = (android.widget.ImageView) object[47];
        final ImageView imgTextMode = (android.widget.ImageView) object[38];
        final AppCompatImageView ivEditMode = (androidx.appcompat.widget.AppCompatImageView) object[32];
        final LinearLayout lnlMain = (android.widget.LinearLayout) object[22];
        final LinearLayout lnlNextPre = (android.widget.LinearLayout) object[16];
        final LinearLayout lnlShare = (android.widget.LinearLayout) object[46];
        final LinearLayout lnlTool = (android.widget.LinearLayout) object[36];
        final LinearLayout lnlToolbar = (android.widget.LinearLayout) object[3];
        final AppBarLayout mainAppbar = (com.google.android.material.appbar.AppBarLayout) object[1];
        final RecyclerView rcvPreview = (androidx.recyclerview.widget.RecyclerView) object[35];
        final EditText rdtSearch = (android.widget.EditText) object[29];
        final RelativeLayout rllBrightness = (android.widget.RelativeLayout) object[24];
        final RelativeLayout rllMain = (android.widget.RelativeLayout) object[21];
        final RelativeLayout rllPreview = (android.widget.RelativeLayout) object[33];
        final RelativeLayout rllSearch = (android.widget.RelativeLayout) object[12];
        final RelativeLayout rllSearchResult = (android.widget.RelativeLayout) object[23];
        final ImageView searchBack = (android.widget.ImageView) object[17];
        final ImageView searchForward = (android.widget.ImageView) object[18];
        final EditText searchText = (android.widget.EditText) object[14];
        final RelativeLayout swiperefresh = (android.widget.RelativeLayout) object[20];
        final Toolbar toolbar = (androidx.appcompat.widget.Toolbar) object[2];
        final TextView toolbarTitleEdit = (android.widget.TextView) object[5];
        final TextView tvAutoScroll = (android.widget.TextView) object[45];
        final TextView tvJump = (android.widget.TextView) object[42];
        final TextView tvShare = (android.widget.TextView) object[48];
        final TextView tvTextMode = (android.widget.TextView) object[39];
        // Slot 0 holds the root layout itself; it is dereferenced on the next line, so it must not
        // be null.
        final LinearLayout llMain = (android.widget.LinearLayout) object[0];
        // Clears the root's tag before setRootTag(view) runs.
        llMain.setTag(null);

        // Attaches this binding to the root view through the library's tag, which lets the library
        // find the binding from the view later.
        setRootTag(view);
        // The flag is set under the same lock executeBindings() and hasPendingBindings() use, and before
        // requestRebind() runs. From here hasPendingBindings() is true until executeBindings() resets it.
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        // Locks on this, the same monitor the constructor and hasPendingBindings() use, so a
        // reader never sees a half-written long flag.
        synchronized (this) {
            // Sets the flag to 1 whatever it held before, so repeated calls leave a single pending
            // rebind marked rather than adding up any state.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts, including the initial -1, so the answer is true from
            // construction until the flag is cleared back to 0.
            return dirtyFlags != 0;
        }
    }

}
