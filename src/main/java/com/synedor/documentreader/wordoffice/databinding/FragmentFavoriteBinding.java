/*
 * Binds the fragment_favorite layout. inflate builds the views from that layout, and bind pulls
 * out an ImageView, a LinearLayout, a RecyclerView and a TextView found under the root, all of
 * them required. The resulting object holds the root, exposed through getRoot, plus those four
 * views. Its fields are final, so one binding stays tied to one inflated tree.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class FragmentFavoriteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final LinearLayout llEmptyFav;

  @NonNull
  public final RecyclerView rvFavorite;

  @NonNull
  public final TextView tvEmptyText;

  private FragmentFavoriteBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivEmpty,
      @NonNull LinearLayout llEmptyFav, @NonNull RecyclerView rvFavorite,
      @NonNull TextView tvEmptyText) {
    this.rootView = rootView;
    this.ivEmpty = ivEmpty;
    this.llEmptyFav = llEmptyFav;
    this.rvFavorite = rvFavorite;
    this.tvEmptyText = tvEmptyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; the view is added to it below when attachToParent is
    // true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // Each step below stores its resource id in id before searching. Breaking out of this block
    // skips the return, so the id left behind is the one reported. For example, if ivEmpty and
    // ll_emptyFav exist but rv_Favorite does not, the message names rv_Favorite.
    missingId: {
      id = R.id.ivEmpty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.ll_emptyFav;
      LinearLayout llEmptyFav = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyFav == null) {
        break missingId;
      }

      id = R.id.rv_Favorite;
      RecyclerView rvFavorite = ViewBindings.findChildViewById(rootView, id);
      if (rvFavorite == null) {
        break missingId;
      }

      id = R.id.tvEmptyText;
      TextView tvEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyText == null) {
        break missingId;
      }

      return new FragmentFavoriteBinding((ConstraintLayout) rootView, ivEmpty, llEmptyFav,
          rvFavorite, tvEmptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
