/*
 * Binds the recycler_native_ad_item_home layout and exposes the same set of native ad views, with
 * the same field names and types, as the recycler_native_ad_item binding. Both inflate overloads
 * build the tree and then call bind. bind looks up every required child in a fixed order, uses the
 * CardView root itself as nativAdCardView, and then builds the instance. If any required view is
 * absent, bind throws a NullPointerException that names the missing ID, so a change to the
 * layout's IDs or view types must be matched here.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class RecyclerNativeAdItemHomeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView adAppIcon;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final TextView adHeadline;

  @NonNull
  public final TextView adLabel;

  @NonNull
  public final MediaView adMedia;

  @NonNull
  public final CardView iconCard;

  @NonNull
  public final LinearLayout linearLayout9;

  @NonNull
  public final CardView mediaCard;

  /**
   * Holds the root itself, the same reference as rootView, because bind assigns it from the cast
   * root rather than from an ID lookup.
   */
  @NonNull
  public final CardView nativAdCardView;

  @NonNull
  public final Button tvActionBtnTitle;

  @NonNull
  public final NativeAdView uniform;

  /**
   * Reached only from bind, after all ten child lookups succeeded, so none of the fields can be
   * null.
   */
  private RecyclerNativeAdItemHomeBinding(@NonNull CardView rootView, @NonNull ImageView adAppIcon,
      @NonNull TextView adBody, @NonNull TextView adHeadline, @NonNull TextView adLabel,
      @NonNull MediaView adMedia, @NonNull CardView iconCard, @NonNull LinearLayout linearLayout9,
      @NonNull CardView mediaCard, @NonNull CardView nativAdCardView, @NonNull Button tvActionBtnTitle,
      @NonNull NativeAdView uniform) {
    this.rootView = rootView;
    this.adAppIcon = adAppIcon;
    this.adBody = adBody;
    this.adHeadline = adHeadline;
    this.adLabel = adLabel;
    this.adMedia = adMedia;
    this.iconCard = iconCard;
    this.linearLayout9 = linearLayout9;
    this.mediaCard = mediaCard;
    this.nativAdCardView = nativAdCardView;
    this.tvActionBtnTitle = tvActionBtnTitle;
    this.uniform = uniform;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeAdItemHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means nothing is attached and the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeAdItemHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true the root is added with addView,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.recycler_native_ad_item_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeAdItemHomeBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up; its value is read only on the failure path after a
    // break.
    int id;
    missingId: {
      id = R.id.ad_app_icon;
      // Each lookup searches under rootView; a null result breaks out at once, so views later in
      // the order are never checked.
      ImageView adAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (adAppIcon == null) {
        break missingId;
      }

      id = R.id.ad_body;
      TextView adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.ad_headline;
      TextView adHeadline = ViewBindings.findChildViewById(rootView, id);
      if (adHeadline == null) {
        break missingId;
      }

      id = R.id.adLabel;
      TextView adLabel = ViewBindings.findChildViewById(rootView, id);
      if (adLabel == null) {
        break missingId;
      }

      id = R.id.ad_media;
      MediaView adMedia = ViewBindings.findChildViewById(rootView, id);
      if (adMedia == null) {
        break missingId;
      }

      id = R.id.icon_card;
      CardView iconCard = ViewBindings.findChildViewById(rootView, id);
      if (iconCard == null) {
        break missingId;
      }

      id = R.id.linearLayout9;
      LinearLayout linearLayout9 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout9 == null) {
        break missingId;
      }

      id = R.id.media_card;
      CardView mediaCard = ViewBindings.findChildViewById(rootView, id);
      if (mediaCard == null) {
        break missingId;
      }

      // The root is cast instead of found, so a non-CardView root fails with ClassCastException,
      // not the missing-view error.
      CardView nativAdCardView = (CardView) rootView;

      id = R.id.tvActionBtnTitle;
      Button tvActionBtnTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionBtnTitle == null) {
        break missingId;
      }

      id = R.id.uniform;
      NativeAdView uniform = ViewBindings.findChildViewById(rootView, id);
      if (uniform == null) {
        break missingId;
      }

      return new RecyclerNativeAdItemHomeBinding((CardView) rootView, adAppIcon, adBody, adHeadline,
          adLabel, adMedia, iconCard, linearLayout9, mediaCard, nativAdCardView, tvActionBtnTitle,
          uniform);
    }
    // Converts the failing int ID to its resource name so the exception message is readable, for
    // example when uniform is absent and every other lookup succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
