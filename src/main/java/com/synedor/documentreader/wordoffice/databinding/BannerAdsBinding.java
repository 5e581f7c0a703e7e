/*
 * Gives typed access to the views of the banner_ads layout. An instance comes from inflate, which
 * inflates the layout, optionally adds it to a parent and hands the root to bind, or from bind on
 * a view inflated elsewhere. bind resolves adViewContainer, tvLoading and viewD in that order and
 * throws on the first one absent, so every field of a returned binding is non-null. The root
 * FrameLayout also serves as bannerAd.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class BannerAdsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  /**
   * Same object as rootView: bind casts the root to FrameLayout instead of searching the children
   * for it.
   */
  @NonNull
  public final FrameLayout bannerAd;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final View viewD;

  private BannerAdsBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout adViewContainer,
      @NonNull FrameLayout bannerAd, @NonNull TextView tvLoading, @NonNull View viewD) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.bannerAd = bannerAd;
    this.tvLoading = tvLoading;
    this.viewD = viewD;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout parameters be built for that container, while false
    // leaves attaching to the addView below; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.banner_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerAdsBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.adView_container;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      FrameLayout bannerAd = (FrameLayout) rootView;

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.view_d;
      View viewD = ViewBindings.findChildViewById(rootView, id);
      if (viewD == null) {
        break missingId;
      }

      return new BannerAdsBinding((FrameLayout) rootView, adViewContainer, bannerAd, tvLoading,
          viewD);
    }
    // getResourceName gives the package:type/entry form, so a missing tv_loading yields a message
    // ending in ":id/tv_loading".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
