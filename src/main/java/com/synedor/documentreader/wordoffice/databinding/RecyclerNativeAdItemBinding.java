/*
 * Binds the recycler_native_ad_item layout, which holds a native ad built from Google Mobile Ads
 * views such as NativeAdView and MediaView. inflate builds the view tree and passes its root to
 * bind. bind finds each required child by ID and hands them all to the private constructor, which
 * stores them as public final fields. The root must be a CardView, and it is exposed both through
 * getRoot and as nativAdCardView. If a required child is missing, binding stops with an exception
 * that names that ID.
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

public final class RecyclerNativeAdItemBinding implements ViewBinding {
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
   * Not looked up by ID: this is the root view itself, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final CardView nativAdCardView;

  @NonNull
  public final Button tvActionBtnTitle;

  @NonNull
  public final NativeAdView uniform;

  private RecyclerNativeAdItemBinding(@NonNull CardView rootView, @NonNull ImageView adAppIcon,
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
  public static RecyclerNativeAdItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_* attributes have no parent to resolve against
    // and nothing is attached; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeAdItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the parent only supplies layout params; the addView
    // below does any attaching, and passing true with a null parent throws NullPointerException
    // there.
    View root = inflater.inflate(R.layout.recycler_native_ad_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeAdItemBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break out of the labeled block it still holds the
    // ID of the first view that was not found.
    int id;
    missingId: {
      id = R.id.ad_app_icon;
      // Lookups run in a fixed order and stop at the first miss, so only one missing ID is ever
      // reported; the generic result is cast on assignment, so a view of the wrong type throws
      // ClassCastException instead.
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

      // The root is used directly instead of being looked up, and this cast throws
      // ClassCastException if the layout's root is not a CardView.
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

      return new RecyclerNativeAdItemBinding((CardView) rootView, adAppIcon, adBody, adHeadline,
          adLabel, adMedia, iconCard, linearLayout9, mediaCard, nativAdCardView, tvActionBtnTitle,
          uniform);
    }
    // Reached only through a break. For example, if ad_body is absent, ad_app_icon passes, the
    // ad_body lookup returns null, and id still holds R.id.ad_body, which getResourceName turns
    // into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
