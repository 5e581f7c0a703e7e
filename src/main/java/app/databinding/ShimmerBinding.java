/*
 * Base binding that keeps two FrameLayouts, a shimmer layout, a list, a nested row binding and a
 * divider in final fields, and passes the root to the library without a binding component.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ShimmerBinding extends ViewDataBinding {

    public final FrameLayout bannerAd;

    public final ShimmerFrameLayout loadingShimmer;

    public final FrameLayout nativeAds;

    public final RecyclerView languageList;

    public final ConfirmDialogBinding iconHolder;

    public final View divider;

    /**
     * Parameters are renamed on storage: bannerContent becomes bannerAd, nativeContent becomes
     * nativeAds, listView becomes languageList and iconRow becomes iconHolder.
     */
    public ShimmerBinding(View viewGroup, FrameLayout bannerContent, ShimmerFrameLayout loadingShimmer, FrameLayout nativeContent, RecyclerView listView, ConfirmDialogBinding iconRow, View dividerView) {
        super(null, viewGroup, 0);
        this.bannerAd = bannerContent;
        this.loadingShimmer = loadingShimmer;
        this.nativeAds = nativeContent;
        this.languageList = listView;
        this.iconHolder = iconRow;
        this.divider = dividerView;
    }
}
