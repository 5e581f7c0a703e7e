/*
 * Gives typed access to the child views of a layout whose root is a ConstraintLayout, covering a
 * RecyclerView, several image and text views and a nested toolbar. An inflate overload builds the
 * tree and passes the root to bind. bind resolves ten required children by ID and only then calls
 * the private constructor. The toolBar child is wrapped in a HomeToolbarBinding rather than stored
 * as a view.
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

public final class ActivitySignListBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a ConstraintLayout, matching the cast made in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAddSign;

  @NonNull
  public final ImageView ivEditSign;

  @NonNull
  public final ImageView ivNoSign;

  @NonNull
  public final LinearLayout llNoSign;

  @NonNull
  public final ConstraintLayout llNoSignBottom;

  @NonNull
  public final RecyclerView rvSign;

  /**
   * Holds the nested binding that bind builds from the toolBar view, not the raw view.
   */
  @NonNull
  public final HomeToolbarBinding toolBar;

  @NonNull
  public final TextView tvAddSign;

  @NonNull
  public final TextView tvNoSign;

  @NonNull
  public final View viewFavorite;

  /**
   * Called only from bind once every lookup has succeeded, so no field is ever null.
   */
  private ActivitySignListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAddSign,
      @NonNull ImageView ivEditSign, @NonNull ImageView ivNoSign, @NonNull LinearLayout llNoSign,
      @NonNull ConstraintLayout llNoSignBottom, @NonNull RecyclerView rvSign,
      @NonNull HomeToolbarBinding toolBar, @NonNull TextView tvAddSign, @NonNull TextView tvNoSign,
      @NonNull View viewFavorite) {
    this.rootView = rootView;
    this.ivAddSign = ivAddSign;
    this.ivEditSign = ivEditSign;
    this.ivNoSign = ivNoSign;
    this.llNoSign = llNoSign;
    this.llNoSignBottom = llNoSignBottom;
    this.rvSign = rvSign;
    this.toolBar = toolBar;
    this.tvAddSign = tvAddSign;
    this.tvNoSign = tvNoSign;
    this.viewFavorite = viewFavorite;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the returned root is detached and its layout attributes are
    // not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sign_list, parent, false);
    // A true attachToParent needs a non-null parent; the view is added before bind, so a failure
    // in bind leaves it attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignListBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported by ID.
    int id;
    // At a break, id holds the ID of the failed lookup; for example, if ivNoSign and rvSign are
    // both missing, the check for ivNoSign fails first and rvSign is never looked up.
    missingId: {
      id = R.id.ivAddSign;
      ImageView ivAddSign = ViewBindings.findChildViewById(rootView, id);
      if (ivAddSign == null) {
        break missingId;
      }

      id = R.id.ivEditSign;
      ImageView ivEditSign = ViewBindings.findChildViewById(rootView, id);
      if (ivEditSign == null) {
        break missingId;
      }

      id = R.id.ivNoSign;
      ImageView ivNoSign = ViewBindings.findChildViewById(rootView, id);
      if (ivNoSign == null) {
        break missingId;
      }

      id = R.id.llNoSign;
      LinearLayout llNoSign = ViewBindings.findChildViewById(rootView, id);
      if (llNoSign == null) {
        break missingId;
      }

      id = R.id.llNoSignBottom;
      ConstraintLayout llNoSignBottom = ViewBindings.findChildViewById(rootView, id);
      if (llNoSignBottom == null) {
        break missingId;
      }

      id = R.id.rvSign;
      RecyclerView rvSign = ViewBindings.findChildViewById(rootView, id);
      if (rvSign == null) {
        break missingId;
      }

      id = R.id.toolBar;
      // Typed as View because it is only passed to HomeToolbarBinding.bind.
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      // Reached only after the null check, so the nested bind gets a non-null view; an exception
      // from it ends this method before tvAddSign is looked up.
      HomeToolbarBinding binding_toolBar = HomeToolbarBinding.bind(toolBar);

      id = R.id.tvAddSign;
      TextView tvAddSign = ViewBindings.findChildViewById(rootView, id);
      if (tvAddSign == null) {
        break missingId;
      }

      id = R.id.tvNoSign;
      TextView tvNoSign = ViewBindings.findChildViewById(rootView, id);
      if (tvNoSign == null) {
        break missingId;
      }

      id = R.id.viewFavorite;
      View viewFavorite = ViewBindings.findChildViewById(rootView, id);
      if (viewFavorite == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the layout is not a ConstraintLayout.
      return new ActivitySignListBinding((ConstraintLayout) rootView, ivAddSign, ivEditSign,
          ivNoSign, llNoSign, llNoSignBottom, rvSign, binding_toolBar, tvAddSign, tvNoSign,
          viewFavorite);
    }
    // getResourceName yields a full name ending in id/ and the entry, which is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
