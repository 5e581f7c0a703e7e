/*
 * Wraps the drawer_toolbar layout. The inflate methods build the view tree from that layout and
 * hand its root to bind. bind looks up one ImageView and one TextView beneath the root and returns
 * them with the root in final fields. bind either returns a complete object or throws, so callers
 * never receive a partly filled binding.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class DrawerToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDrawerIcon;

  @NonNull
  public final TextView ivDrawerText;

  private DrawerToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivDrawerIcon,
      @NonNull TextView ivDrawerText) {
    this.rootView = rootView;
    this.ivDrawerIcon = ivDrawerIcon;
    this.ivDrawerText = ivDrawerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater apply parent's layout parameters
    // to the root without adding it. The optional add below keeps bind on the same root either
    // way, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.drawer_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerToolbarBinding bind(@NonNull View rootView) {
    int id;
    // id holds the last ID looked up, so after a break it names the first missing view in the
    // message below.
    missingId: {
      id = R.id.ivDrawerIcon;
      ImageView ivDrawerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDrawerIcon == null) {
        break missingId;
      }

      id = R.id.ivDrawerText;
      TextView ivDrawerText = ViewBindings.findChildViewById(rootView, id);
      if (ivDrawerText == null) {
        break missingId;
      }

      return new DrawerToolbarBinding((ConstraintLayout) rootView, ivDrawerIcon, ivDrawerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
