/*
 * Maps the fragment_home layout onto eight required child views plus the root: two ImageViews, two
 * LinearLayouts, a RecyclerView and three TextViews. inflate creates the view tree and defers to
 * bind, which looks each child up below the root in a fixed order. A binding is built only when
 * all eight are found. Otherwise bind throws a NullPointerException naming the first child not
 * found, so no field of a returned binding is null.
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

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final ImageView ivSort;

  @NonNull
  public final LinearLayout llEmptyView;

  @NonNull
  public final LinearLayout llTopView;

  @NonNull
  public final RecyclerView rvHome;

  @NonNull
  public final TextView tvDocument;

  @NonNull
  public final TextView tvEmptyText;

  @NonNull
  public final TextView tvGivePermission;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivEmpty,
      @NonNull ImageView ivSort, @NonNull LinearLayout llEmptyView,
      @NonNull LinearLayout llTopView, @NonNull RecyclerView rvHome, @NonNull TextView tvDocument,
      @NonNull TextView tvEmptyText, @NonNull TextView tvGivePermission) {
    this.rootView = rootView;
    this.ivEmpty = ivEmpty;
    this.ivSort = ivSort;
    this.llEmptyView = llEmptyView;
    this.llTopView = llTopView;
    this.rvHome = rvHome;
    this.tvDocument = tvDocument;
    this.tvEmptyText = tvEmptyText;
    this.tvGivePermission = tvGivePermission;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps one path into bind. The optional addView below does
    // the attaching and expects a non-null parent when asked to.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // The search order decides which ID is reported. If both ivSort and tvDocument are absent, the
    // break comes at ivSort, and only that name appears in the message.
    missingId: {
      id = R.id.ivEmpty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.ivSort;
      ImageView ivSort = ViewBindings.findChildViewById(rootView, id);
      if (ivSort == null) {
        break missingId;
      }

      id = R.id.llEmptyView;
      LinearLayout llEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyView == null) {
        break missingId;
      }

      id = R.id.llTopView;
      LinearLayout llTopView = ViewBindings.findChildViewById(rootView, id);
      if (llTopView == null) {
        break missingId;
      }

      id = R.id.rvHome;
      RecyclerView rvHome = ViewBindings.findChildViewById(rootView, id);
      if (rvHome == null) {
        break missingId;
      }

      id = R.id.tvDocument;
      TextView tvDocument = ViewBindings.findChildViewById(rootView, id);
      if (tvDocument == null) {
        break missingId;
      }

      id = R.id.tvEmptyText;
      TextView tvEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyText == null) {
        break missingId;
      }

      id = R.id.tvGivePermission;
      TextView tvGivePermission = ViewBindings.findChildViewById(rootView, id);
      if (tvGivePermission == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every lookup succeeds, so a missing child
      // is reported before a wrong root type would raise ClassCastException.
      return new FragmentHomeBinding((ConstraintLayout) rootView, ivEmpty, ivSort, llEmptyView,
          llTopView, rvHome, tvDocument, tvEmptyText, tvGivePermission);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
