/*
 * Holds direct references to the views of the activity_multiple_selected layout, so callers can
 * skip repeated lookups. inflate builds the view tree from that layout and hands its root to bind.
 * bind finds each required child by id and wraps the included toolbar view in its own
 * MultiSelectionToolbarBinding before calling the private constructor. If any child is absent,
 * bind stops at the first missing one and throws with its resource name, so an instance always has
 * every field set. The root is cast to ConstraintLayout, so the layout's top element must be one.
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

public final class ActivityMultipleSelectedBinding implements ViewBinding {
  /**
   * Top of the inflated tree, kept private so that only getRoot exposes it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMultiBottom;

  @NonNull
  public final ImageView ivMultiDelete;

  @NonNull
  public final ImageView ivMultiShare;

  @NonNull
  public final LinearLayout llMultiDelete;

  @NonNull
  public final LinearLayout llMultiShare;

  /**
   * A wrapper around the included toolbar, built in bind from the view found under multiToolBar,
   * rather than the raw view itself.
   */
  @NonNull
  public final MultiSelectionToolbarBinding multiToolBar;

  @NonNull
  public final RecyclerView rvHome;

  @NonNull
  public final TextView tvMultiDelete;

  @NonNull
  public final TextView tvMultiDocument;

  @NonNull
  public final TextView tvMultiShare;

  /**
   * Private, so instances come only from bind, after every view has passed its null check.
   */
  private ActivityMultipleSelectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMultiBottom, @NonNull ImageView ivMultiDelete,
      @NonNull ImageView ivMultiShare, @NonNull LinearLayout llMultiDelete,
      @NonNull LinearLayout llMultiShare, @NonNull MultiSelectionToolbarBinding multiToolBar,
      @NonNull RecyclerView rvHome, @NonNull TextView tvMultiDelete,
      @NonNull TextView tvMultiDocument, @NonNull TextView tvMultiShare) {
    this.rootView = rootView;
    this.clMultiBottom = clMultiBottom;
    this.ivMultiDelete = ivMultiDelete;
    this.ivMultiShare = ivMultiShare;
    this.llMultiDelete = llMultiDelete;
    this.llMultiShare = llMultiShare;
    this.multiToolBar = multiToolBar;
    this.rvHome = rvHome;
    this.tvMultiDelete = tvMultiDelete;
    this.tvMultiDocument = tvMultiDocument;
    this.tvMultiShare = tvMultiShare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultipleSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false, so the parent only supplies layout
   * params and attaching happens separately. Passing true for attachToParent needs a non-null
   * parent, because addView is called on it directly.
   */
  @NonNull
  public static ActivityMultipleSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_multiple_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultipleSelectedBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the view
    // that failed to resolve.
    int id;
    // Each lookup below breaks out of this block on the first null and skips the constructor.
    // Reaching the return means all ten children were found.
    missingId: {
      id = R.id.clMultiBottom;
      ConstraintLayout clMultiBottom = ViewBindings.findChildViewById(rootView, id);
      if (clMultiBottom == null) {
        break missingId;
      }

      id = R.id.ivMultiDelete;
      ImageView ivMultiDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivMultiDelete == null) {
        break missingId;
      }

      id = R.id.ivMultiShare;
      ImageView ivMultiShare = ViewBindings.findChildViewById(rootView, id);
      if (ivMultiShare == null) {
        break missingId;
      }

      id = R.id.llMultiDelete;
      LinearLayout llMultiDelete = ViewBindings.findChildViewById(rootView, id);
      if (llMultiDelete == null) {
        break missingId;
      }

      id = R.id.llMultiShare;
      LinearLayout llMultiShare = ViewBindings.findChildViewById(rootView, id);
      if (llMultiShare == null) {
        break missingId;
      }

      id = R.id.multiToolBar;
      View multiToolBar = ViewBindings.findChildViewById(rootView, id);
      if (multiToolBar == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always receives the real toolbar
      // view.
      MultiSelectionToolbarBinding binding_multiToolBar = MultiSelectionToolbarBinding.bind(multiToolBar);

      id = R.id.rvHome;
      RecyclerView rvHome = ViewBindings.findChildViewById(rootView, id);
      if (rvHome == null) {
        break missingId;
      }

      id = R.id.tvMultiDelete;
      TextView tvMultiDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiDelete == null) {
        break missingId;
      }

      id = R.id.tvMultiDocument;
      TextView tvMultiDocument = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiDocument == null) {
        break missingId;
      }

      id = R.id.tvMultiShare;
      TextView tvMultiShare = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiShare == null) {
        break missingId;
      }

      // The root is cast without a lookup; if the layout's top element is some other type, this
      // throws ClassCastException instead of the missing-view error.
      return new ActivityMultipleSelectedBinding((ConstraintLayout) rootView, clMultiBottom,
          ivMultiDelete, ivMultiShare, llMultiDelete, llMultiShare, binding_multiToolBar, rvHome,
          tvMultiDelete, tvMultiDocument, tvMultiShare);
    }
    // Example: if rvHome is absent, id still equals R.id.rvHome here, and getResourceName turns it
    // into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
