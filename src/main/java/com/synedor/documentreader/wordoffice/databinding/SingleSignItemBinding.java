/*
 * Binds the single_sign_item layout, whose FrameLayout root holds a close ImageView. bind looks up
 * only that child; the root itself serves as mainLayout. A missing ivClose ends binding with a
 * NullPointerException that names the ID.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class SingleSignItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivClose;

  /**
   * The same object as rootView, because bind takes it from the cast root rather than from a
   * lookup.
   */
  @NonNull
  public final FrameLayout mainLayout;

  private SingleSignItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose,
      @NonNull FrameLayout mainLayout) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleSignItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleSignItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; when attachToParent is true, addView attaches
    // the root and requires a non-null parent.
    View root = inflater.inflate(R.layout.single_sign_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleSignItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivClose;
      // The only ID lookup, so it is the only view whose absence can be reported.
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, before the constructor
      // runs.
      FrameLayout mainLayout = (FrameLayout) rootView;

      return new SingleSignItemBinding((FrameLayout) rootView, ivClose, mainLayout);
    }
    // Reached only when ivClose was not found; id still holds R.id.ivClose.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
