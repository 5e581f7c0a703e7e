/*
 * Binds the edit_pdf_toolbar layout to typed fields. inflate builds the view tree and passes its
 * root to bind, which finds a save button, a cancel image and a text view beneath the root and
 * stores them with the root. The root also serves as clHome, so both refer to one
 * ConstraintLayout. bind returns a complete binding or throws, naming the first view it could not
 * find.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class EditPdfToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnSignSave;

  @NonNull
  public final ConstraintLayout clHome;

  @NonNull
  public final ImageView ivSignCancel;

  @NonNull
  public final TextView tvSign;

  private EditPdfToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnSignSave, @NonNull ConstraintLayout clHome,
      @NonNull ImageView ivSignCancel, @NonNull TextView tvSign) {
    this.rootView = rootView;
    this.btnSignSave = btnSignSave;
    this.clHome = clHome;
    this.ivSignCancel = ivSignCancel;
    this.tvSign = tvSign;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditPdfToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPdfToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent's layout parameters reach the root.
    // addView then attaches it only on request, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.edit_pdf_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPdfToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnSignSave;
      AppCompatButton btnSignSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSignSave == null) {
        break missingId;
      }

      // There is no lookup here because clHome is the root itself. A root that is not a
      // ConstraintLayout fails with ClassCastException rather than with the missing-view error.
      ConstraintLayout clHome = (ConstraintLayout) rootView;

      id = R.id.ivSignCancel;
      ImageView ivSignCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivSignCancel == null) {
        break missingId;
      }

      id = R.id.tvSign;
      TextView tvSign = ViewBindings.findChildViewById(rootView, id);
      if (tvSign == null) {
        break missingId;
      }

      return new EditPdfToolbarBinding((ConstraintLayout) rootView, btnSignSave, clHome,
          ivSignCancel, tvSign);
    }
    // getResourceName turns the numeric id left by the failed step into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
