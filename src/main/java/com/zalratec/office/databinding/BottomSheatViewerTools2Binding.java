/*
 * Binds the views of the bottom_sheat_viewer_tools_2 layout, whose root must be a
 * ConstraintLayout, to final fields. Both inflate overloads end in bind, which looks up five
 * children by id in a fixed order and either returns a binding holding all of them or throws for
 * the first one it cannot find. The binding keeps no other state.
 */
package com.zalratec.office.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratec.office.R;

public final class BottomSheatViewerTools2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bookamrk;

  @NonNull
  public final TextView delete;

  @NonNull
  public final TextView rename;

  @NonNull
  public final TextView shareBtn;

  @NonNull
  public final View view;

  private BottomSheatViewerTools2Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bookamrk, @NonNull TextView delete, @NonNull TextView rename,
      @NonNull TextView shareBtn, @NonNull View view) {
    this.rootView = rootView;
    this.bookamrk = bookamrk;
    this.delete = delete;
    this.rename = rename;
    this.shareBtn = shareBtn;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheatViewerTools2Binding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheatViewerTools2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false still lets a given parent supply layout parameters, and addView then
    // attaches it; attachToParent true with a null parent throws a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.bottom_sheat_viewer_tools_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheatViewerTools2Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bookamrk;
      // findChildViewById searches the root's descendants and returns null when none has the id,
      // which sends control to the error below.
      TextView bookamrk = ViewBindings.findChildViewById(rootView, id);
      if (bookamrk == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.rename;
      TextView rename = ViewBindings.findChildViewById(rootView, id);
      if (rename == null) {
        break missingId;
      }

      id = R.id.shareBtn;
      TextView shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than with the missing-view
      // error.
      return new BottomSheatViewerTools2Binding((ConstraintLayout) rootView, bookamrk, delete,
          rename, shareBtn, view);
    }
    // If bookamrk and view are both absent, only bookamrk is reported, since the lookups stop at
    // the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
