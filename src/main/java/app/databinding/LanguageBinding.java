/*
 * Binds a language picker screen. The public constructor fills an eight-slot view array using
 * LANGUAGE_IDS. The private constructor passes six of the slots to ShimmerBinding, turning slot 2
 * into a nested binding through bindIconHolder. It then clears the tags of the two layouts at
 * slots 0 and 1, registers the binding on the root and marks a first rebind pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class LanguageBinding extends ShimmerBinding {

    /**
     * Uses slots 2 to 7, and slot 2 is the included row that bindIconHolder binds. The length 8
     * used in the constructor is slot 7 plus one.
     */
    public static final SparseIntArray LANGUAGE_IDS;

    /**
     * Starts at -1 so hasPendingBindings() is already true before the constructor sets 1.
     */
    public long dirtyFlags = -1;

    static {
        LANGUAGE_IDS = new SparseIntArray();
        LANGUAGE_IDS.put(R.id.toolBar, 2);
        LANGUAGE_IDS.put(R.id.view, 3);
        LANGUAGE_IDS.put(R.id.rvLanguage, 4);
        LANGUAGE_IDS.put(R.id.native_ads, 5);
        LANGUAGE_IDS.put(R.id.loading_view_banner, 6);
        LANGUAGE_IDS.put(R.id.fl_native, 7);
    }

    public LanguageBinding(View view_) {
        this(view_, mapBindings(view_, 8, LANGUAGE_IDS));
    }

    private LanguageBinding(View view_, Object[] object) {
        // Argument order maps slots to ShimmerBinding fields: 7 to bannerAd, 6 to loadingShimmer,
        // 5 to nativeAds, 4 to languageList, the bound slot 2 to iconHolder and 3 to divider.
        // Because bindIconHolder runs inside this call, a missing child in the row throws before
        // any other work here.
        super(view_, (android.widget.FrameLayout) object[7],
                (com.facebook.shimmer.ShimmerFrameLayout) object[6],
                (android.widget.FrameLayout) object[5],
                (androidx.recyclerview.widget.RecyclerView) object[4],
                bindIconHolder((android.view.View) object[2]),
                (android.view.View) object[3]);
        final FrameLayout flNative = (android.widget.FrameLayout) object[7];
        final ShimmerFrameLayout loadingViewBanner = (com.facebook.shimmer.ShimmerFrameLayout) object[6];
        final FrameLayout nativeAds = (android.widget.FrameLayout) object[5];
        final RecyclerView rvLanguage = (androidx.recyclerview.widget.RecyclerView) object[4];
        final LinearLayout llMain = (android.widget.LinearLayout) object[0];
        llMain.setTag(null);
        final ConstraintLayout toolBar = (androidx.constraintlayout.widget.ConstraintLayout) object[1];
        toolBar.setTag(null);

        setRootTag(view_);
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

    // Binds the included toolbar row; null when the row is absent, throws when a required child is missing.
    private static ConfirmDialogBinding bindIconHolder(android.view.View view_) {
        ConfirmDialogBinding iconHolder = null;
        if (view_ != null) {
            // Casting the row to LinearLayout throws ClassCastException before any child lookup if
            // the row has another type.
            final LinearLayout iconRow = (LinearLayout) view_;
            // id is updated before each lookup, so the exception names the first child not found.
            // For example, with ivIcon present and ivLangBack absent, the message names
            // ivLangBack.
            int id = R.id.ivIcon;
            final TextView ivIcon = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(view_, R.id.ivIcon);
            if (ivIcon != null) {
                id = R.id.ivLangBack;
                final ImageView ivLangBack = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view_, R.id.ivLangBack);
                if (ivLangBack != null) {
                    id = R.id.tvTitle;
                    // tvTitle only has to be present; it is not passed on.
                    if ((TextView) androidx.viewbinding.ViewBindings.findChildViewById(view_, R.id.tvTitle) != null) {
                        iconHolder = new ConfirmDialogBinding(iconRow, ivIcon, ivLangBack, 7);
                        return iconHolder;
                    }
                }
            }
            String resourceName = view_.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return iconHolder;
    }
}
