/*
 * Binds the item_v4_signature layout's three child views to typed final fields. Callers either
 * call inflate, which builds the layout and passes it to bind, or call bind on a view that is
 * already inflated. bind resolves every child first and only then runs the private constructor, so
 * a binding never exists with a missing view.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ItemV4SignatureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bitmapSignature;

  @NonNull
  public final FrameLayout frameSignature;

  @NonNull
  public final ImageView removeSignature;

  private ItemV4SignatureBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView bitmapSignature, @NonNull FrameLayout frameSignature,
      @NonNull ImageView removeSignature) {
    this.rootView = rootView;
    this.bitmapSignature = bitmapSignature;
    this.frameSignature = frameSignature;
    this.removeSignature = removeSignature;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemV4SignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemV4SignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root, not parent, so bind gets the
    // right view. parent still supplies layout params, and it must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_v4_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemV4SignatureBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.bitmap_signature;
      ImageView bitmapSignature = ViewBindings.findChildViewById(rootView, id);
      if (bitmapSignature == null) {
        break missingId;
      }

      id = R.id.frame_signature;
      FrameLayout frameSignature = ViewBindings.findChildViewById(rootView, id);
      if (frameSignature == null) {
        break missingId;
      }

      id = R.id.remove_signature;
      ImageView removeSignature = ViewBindings.findChildViewById(rootView, id);
      if (removeSignature == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ItemV4SignatureBinding((RelativeLayout) rootView, bitmapSignature, frameSignature,
          removeSignature);
    }
    // Example: if frame_signature is absent, id still holds its value at the break, so the message
    // names frame_signature and remove_signature is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
