/*
 * Gives typed access to the dialog_add_sign layout: a LinearLayout root with two AppCompatButtons,
 * two ConstraintLayouts, eight ImageViews whose ids carry colour names, and one TextView. inflate
 * inflates dialog_add_sign, optionally adds it to a parent and passes the root to bind, which also
 * accepts a view inflated elsewhere. bind resolves the thirteen children in field order and throws
 * on the first absent one, so a returned binding has every public field non-null. The instance
 * keeps no state beyond these references.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class DialogAddSignBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSignCancel;

  @NonNull
  public final AppCompatButton btnSignDone;

  @NonNull
  public final ConstraintLayout clSign;

  @NonNull
  public final ImageView ivSignBlack;

  @NonNull
  public final ImageView ivSignBlue;

  @NonNull
  public final ImageView ivSignGreen;

  @NonNull
  public final ImageView ivSignOrange;

  @NonNull
  public final ImageView ivSignPink;

  @NonNull
  public final ImageView ivSignRed;

  @NonNull
  public final ImageView ivSignSkyBlue;

  @NonNull
  public final ImageView ivSignYellow;

  /**
   * Typed ConstraintLayout like clSign; if the element with this id is another class, the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout llSignLayout;

  @NonNull
  public final TextView tvAddSign;

  /**
   * Private, so instances come only from bind after all thirteen lookups succeed.
   */
  private DialogAddSignBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnSignCancel, @NonNull AppCompatButton btnSignDone,
      @NonNull ConstraintLayout clSign, @NonNull ImageView ivSignBlack,
      @NonNull ImageView ivSignBlue, @NonNull ImageView ivSignGreen, @NonNull ImageView ivSignOrange,
      @NonNull ImageView ivSignPink, @NonNull ImageView ivSignRed, @NonNull ImageView ivSignSkyBlue,
      @NonNull ImageView ivSignYellow, @NonNull ConstraintLayout llSignLayout,
      @NonNull TextView tvAddSign) {
    this.rootView = rootView;
    this.btnSignCancel = btnSignCancel;
    this.btnSignDone = btnSignDone;
    this.clSign = clSign;
    this.ivSignBlack = ivSignBlack;
    this.ivSignBlue = ivSignBlue;
    this.ivSignGreen = ivSignGreen;
    this.ivSignOrange = ivSignOrange;
    this.ivSignPink = ivSignPink;
    this.ivSignRed = ivSignRed;
    this.ivSignSkyBlue = ivSignSkyBlue;
    this.ivSignYellow = ivSignYellow;
    this.llSignLayout = llSignLayout;
    this.tvAddSign = tvAddSign;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddSignBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root stays unattached and receives no
    // container-specific layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes the root's layout parameters; attaching is done by the addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_add_sign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddSignBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the missing view; e.g. with
      // btnSignDone absent, id holds R.id.btnSignDone and no later lookup runs.
      id = R.id.btnSignCancel;
      AppCompatButton btnSignCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSignCancel == null) {
        break missingId;
      }

      id = R.id.btnSignDone;
      AppCompatButton btnSignDone = ViewBindings.findChildViewById(rootView, id);
      if (btnSignDone == null) {
        break missingId;
      }

      id = R.id.clSign;
      ConstraintLayout clSign = ViewBindings.findChildViewById(rootView, id);
      if (clSign == null) {
        break missingId;
      }

      // The eight colour ImageViews are each required; a layout lacking any one of them makes bind
      // throw with that view's id.
      id = R.id.ivSignBlack;
      ImageView ivSignBlack = ViewBindings.findChildViewById(rootView, id);
      if (ivSignBlack == null) {
        break missingId;
      }

      id = R.id.ivSignBlue;
      ImageView ivSignBlue = ViewBindings.findChildViewById(rootView, id);
      if (ivSignBlue == null) {
        break missingId;
      }

      id = R.id.ivSignGreen;
      ImageView ivSignGreen = ViewBindings.findChildViewById(rootView, id);
      if (ivSignGreen == null) {
        break missingId;
      }

      id = R.id.ivSignOrange;
      ImageView ivSignOrange = ViewBindings.findChildViewById(rootView, id);
      if (ivSignOrange == null) {
        break missingId;
      }

      id = R.id.ivSignPink;
      ImageView ivSignPink = ViewBindings.findChildViewById(rootView, id);
      if (ivSignPink == null) {
        break missingId;
      }

      id = R.id.ivSignRed;
      ImageView ivSignRed = ViewBindings.findChildViewById(rootView, id);
      if (ivSignRed == null) {
        break missingId;
      }

      id = R.id.ivSignSkyBlue;
      ImageView ivSignSkyBlue = ViewBindings.findChildViewById(rootView, id);
      if (ivSignSkyBlue == null) {
        break missingId;
      }

      id = R.id.ivSignYellow;
      ImageView ivSignYellow = ViewBindings.findChildViewById(rootView, id);
      if (ivSignYellow == null) {
        break missingId;
      }

      id = R.id.llSignLayout;
      ConstraintLayout llSignLayout = ViewBindings.findChildViewById(rootView, id);
      if (llSignLayout == null) {
        break missingId;
      }

      id = R.id.tvAddSign;
      TextView tvAddSign = ViewBindings.findChildViewById(rootView, id);
      if (tvAddSign == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another type throws ClassCastException here rather than
      // the missing-view error.
      return new DialogAddSignBinding((LinearLayout) rootView, btnSignCancel, btnSignDone, clSign,
          ivSignBlack, ivSignBlue, ivSignGreen, ivSignOrange, ivSignPink, ivSignRed, ivSignSkyBlue,
          ivSignYellow, llSignLayout, tvAddSign);
    }
    // getResourceName yields the package:type/entry form, so the message ends with e.g.
    // ":id/ivSignPink".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
