/*
 * Binds the search_toolbar layout: a ConstraintLayout root holding a search EditText and three
 * ImageViews. inflate builds the tree and passes its root to bind. bind looks up the four children
 * by ID, in the order they are declared, and fails at the first missing one with a
 * NullPointerException that names its ID.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class SearchToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etSearchText;

  @NonNull
  public final ImageView ivBackPage;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivNextPage;

  /**
   * Only bind constructs this, once every lookup has returned a view, so the fields are never
   * null.
   */
  private SearchToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etSearchText,
      @NonNull ImageView ivBackPage, @NonNull ImageView ivCancel, @NonNull ImageView ivNextPage) {
    this.rootView = rootView;
    this.etSearchText = etSearchText;
    this.ivBackPage = ivBackPage;
    this.ivCancel = ivCancel;
    this.ivNextPage = ivNextPage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root by hand only when asked; attachToParent true with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.search_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchToolbarBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, which becomes the reported ID if that lookup fails.
    int id;
    missingId: {
      id = R.id.etSearchText;
      // A result of the wrong type fails its cast on assignment with ClassCastException, which is
      // a different error from the missing-view NullPointerException.
      EditText etSearchText = ViewBindings.findChildViewById(rootView, id);
      if (etSearchText == null) {
        break missingId;
      }

      id = R.id.ivBackPage;
      ImageView ivBackPage = ViewBindings.findChildViewById(rootView, id);
      if (ivBackPage == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.ivNextPage;
      ImageView ivNextPage = ViewBindings.findChildViewById(rootView, id);
      if (ivNextPage == null) {
        break missingId;
      }

      // Casting the root requires the layout's root to be a ConstraintLayout.
      return new SearchToolbarBinding((ConstraintLayout) rootView, etSearchText, ivBackPage,
          ivCancel, ivNextPage);
    }
    // getResourceName gives the resource name behind id, for example the name of ivCancel if that
    // view was the first one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
