/*
 * Gives typed access to the custom_ratebar layout: a ConstraintLayout root with one
 * AppCompatButton, three ImageViews, four TextViews and a MaterialRatingBar from the
 * materialratingbar library. inflate inflates custom_ratebar, optionally adds it to a parent and
 * forwards the root to bind, which may also be called on a view inflated elsewhere. bind looks up
 * the nine children in field order and constructs the binding only after all are found, so every
 * public field is non-null. The instance holds only these references and no other state.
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

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public final class CustomRatebarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnFeedback;

  @NonNull
  public final ImageView ivCancelRate;

  @NonNull
  public final ImageView ivRate;

  @NonNull
  public final ImageView rateImage;

  @NonNull
  public final TextView rateMsgDes;

  @NonNull
  public final TextView rateMsgText;

  @NonNull
  public final TextView rateText;

  /**
   * Typed as MaterialRatingBar, so the element with id ratingBar must be that class or a subclass;
   * a different view class makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final MaterialRatingBar ratingBar;

  @NonNull
  public final TextView tvTitleRate;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private CustomRatebarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnFeedback, @NonNull ImageView ivCancelRate,
      @NonNull ImageView ivRate, @NonNull ImageView rateImage, @NonNull TextView rateMsgDes,
      @NonNull TextView rateMsgText, @NonNull TextView rateText,
      @NonNull MaterialRatingBar ratingBar, @NonNull TextView tvTitleRate) {
    this.rootView = rootView;
    this.btnFeedback = btnFeedback;
    this.ivCancelRate = ivCancelRate;
    this.ivRate = ivRate;
    this.rateImage = rateImage;
    this.rateMsgDes = rateMsgDes;
    this.rateMsgText = rateMsgText;
    this.rateText = rateText;
    this.ratingBar = ratingBar;
    this.tvTitleRate = tvTitleRate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomRatebarBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root stays unattached and gets no
    // container-specific layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomRatebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters here; attaching is left to addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.custom_ratebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomRatebarBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup so a break leaves it naming the missing view; e.g. if
      // ivRate is absent, id holds R.id.ivRate and the error reports it even when later views are
      // also absent.
      id = R.id.btnFeedback;
      AppCompatButton btnFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedback == null) {
        break missingId;
      }

      id = R.id.ivCancelRate;
      ImageView ivCancelRate = ViewBindings.findChildViewById(rootView, id);
      if (ivCancelRate == null) {
        break missingId;
      }

      id = R.id.ivRate;
      ImageView ivRate = ViewBindings.findChildViewById(rootView, id);
      if (ivRate == null) {
        break missingId;
      }

      id = R.id.rateImage;
      ImageView rateImage = ViewBindings.findChildViewById(rootView, id);
      if (rateImage == null) {
        break missingId;
      }

      id = R.id.rateMsgDes;
      TextView rateMsgDes = ViewBindings.findChildViewById(rootView, id);
      if (rateMsgDes == null) {
        break missingId;
      }

      id = R.id.rateMsgText;
      TextView rateMsgText = ViewBindings.findChildViewById(rootView, id);
      if (rateMsgText == null) {
        break missingId;
      }

      id = R.id.rateText;
      TextView rateText = ViewBindings.findChildViewById(rootView, id);
      if (rateText == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      MaterialRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.tvTitleRate;
      TextView tvTitleRate = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleRate == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another type throws ClassCastException rather than
      // the missing-view error.
      return new CustomRatebarBinding((ConstraintLayout) rootView, btnFeedback, ivCancelRate,
          ivRate, rateImage, rateMsgDes, rateMsgText, rateText, ratingBar, tvTitleRate);
    }
    // getResourceName returns the package:type/entry form, so the message ends with e.g.
    // ":id/ivRate".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
