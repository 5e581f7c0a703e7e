/*
 * Turns the fragment_recent layout into typed references. inflate builds the view tree, and bind
 * finds an ImageView, a LinearLayout, a RecyclerView and a TextView under its root. bind checks
 * them one by one. It either returns a binding holding all four plus the root, or throws a
 * NullPointerException with the name of the first one missing, so the fields of a returned object
 * are non-null.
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

public final class FragmentRecentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final LinearLayout llEmptyRecent;

  @NonNull
  public final RecyclerView rvRecent;

  @NonNull
  public final TextView tvEmptyText;

  private FragmentRecentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivEmpty,
      @NonNull LinearLayout llEmptyRecent, @NonNull RecyclerView rvRecent,
      @NonNull TextView tvEmptyText) {
    this.rootView = rootView;
    this.ivEmpty = ivEmpty;
    this.llEmptyRecent = llEmptyRecent;
    this.rvRecent = rvRecent;
    this.tvEmptyText = tvEmptyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, using parent only for layout parameters, and is then added to
    // parent when attachToParent is true. A null parent is valid only when attachToParent is
    // false.
    View root = inflater.inflate(R.layout.fragment_recent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivEmpty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.llEmptyRecent;
      LinearLayout llEmptyRecent = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyRecent == null) {
        break missingId;
      }

      id = R.id.rvRecent;
      RecyclerView rvRecent = ViewBindings.findChildViewById(rootView, id);
      if (rvRecent == null) {
        break missingId;
      }

      id = R.id.tvEmptyText;
      TextView tvEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyText == null) {
        break missingId;
      }

      return new FragmentRecentBinding((ConstraintLayout) rootView, ivEmpty, llEmptyRecent,
          rvRecent, tvEmptyText);
    }
    // This is reached only through a break. id still holds the failed lookup, so for a missing
    // rvRecent the message is the prefix followed by the full resource name of rvRecent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
