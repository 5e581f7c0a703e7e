/*
 * Binds the home_toolbar layout. inflate creates its views, and bind gathers an EditText, four
 * ImageViews, a LinearLayout and a TextView found below the root, with the root itself also
 * exposed as clHome. Lookups run in a fixed order, and the first that comes back null stops the
 * search and raises a NullPointerException naming that view. A returned binding therefore holds
 * nine non-null references that all belong to the same inflated tree.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class HomeToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clHome;

  @NonNull
  public final EditText etSearchDoc;

  @NonNull
  public final ImageView ivCancelSearch;

  @NonNull
  public final ImageView ivDrawerMenu;

  @NonNull
  public final ImageView ivPremium;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout lnlSearch;

  @NonNull
  public final TextView tvPdfReader;

  private HomeToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clHome,
      @NonNull EditText etSearchDoc, @NonNull ImageView ivCancelSearch,
      @NonNull ImageView ivDrawerMenu, @NonNull ImageView ivPremium, @NonNull ImageView ivSearch,
      @NonNull LinearLayout lnlSearch, @NonNull TextView tvPdfReader) {
    this.rootView = rootView;
    this.clHome = clHome;
    this.etSearchDoc = etSearchDoc;
    this.ivCancelSearch = ivCancelSearch;
    this.ivDrawerMenu = ivDrawerMenu;
    this.ivPremium = ivPremium;
    this.ivSearch = ivSearch;
    this.lnlSearch = lnlSearch;
    this.tvPdfReader = tvPdfReader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated with no container layout parameters and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so its layout parameters apply to the root. Attaching is left to addView
    // below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.home_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // clHome comes from a cast of the root, not a lookup, and it runs before any id is set. A
      // root of another type throws ClassCastException here, before any child is checked.
      ConstraintLayout clHome = (ConstraintLayout) rootView;

      // From here each lookup first records its id. For example, if etSearchDoc is found but
      // ivCancelSearch is not, id is left at R.id.ivCancelSearch and that name is reported.
      id = R.id.etSearchDoc;
      EditText etSearchDoc = ViewBindings.findChildViewById(rootView, id);
      if (etSearchDoc == null) {
        break missingId;
      }

      id = R.id.ivCancelSearch;
      ImageView ivCancelSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivCancelSearch == null) {
        break missingId;
      }

      id = R.id.ivDrawerMenu;
      ImageView ivDrawerMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivDrawerMenu == null) {
        break missingId;
      }

      id = R.id.ivPremium;
      ImageView ivPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivPremium == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.lnlSearch;
      LinearLayout lnlSearch = ViewBindings.findChildViewById(rootView, id);
      if (lnlSearch == null) {
        break missingId;
      }

      id = R.id.tvPdfReader;
      TextView tvPdfReader = ViewBindings.findChildViewById(rootView, id);
      if (tvPdfReader == null) {
        break missingId;
      }

      return new HomeToolbarBinding((ConstraintLayout) rootView, clHome, etSearchDoc,
          ivCancelSearch, ivDrawerMenu, ivPremium, ivSearch, lnlSearch, tvPdfReader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
