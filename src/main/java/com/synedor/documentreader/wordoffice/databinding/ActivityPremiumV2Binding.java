/*
 * Inflates or wraps the activity_premium_v2 layout, whose root is a ConstraintLayout, and exposes
 * sixteen of its views, including a nested ConstraintLayout timeLine and three plain View fields.
 * Construction always runs through bind, reached directly or from inflate, and bind checks every
 * id before building anything. The root is returned by getRoot and is also exposed as main.
 * References are assigned once and shared with whoever holds the binding, so they stay valid only
 * as long as that view tree does.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ActivityPremiumV2Binding implements ViewBinding {
  /**
   * Same object as main; exposed through getRoot for the ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class placed under this id satisfies bind; only its presence
   * is checked.
   */
  @NonNull
  public final View anchor3;

  @NonNull
  public final View bgGradientTimeline;

  @NonNull
  public final View bgTimeline;

  @NonNull
  public final TextView bigTitle;

  @NonNull
  public final LinearLayout btnStartFreeTrial;

  @NonNull
  public final ImageView ic2day;

  @NonNull
  public final ImageView ic3day;

  @NonNull
  public final ImageButton icClose;

  @NonNull
  public final ImageView icToday;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final LinearLayout text1;

  @NonNull
  public final LinearLayout text2;

  @NonNull
  public final LinearLayout text3;

  @NonNull
  public final TextView textPrice;

  @NonNull
  public final ConstraintLayout timeLine;

  @NonNull
  public final TextView viewAllPlans;

  /**
   * Private, so an instance with a null field cannot be built: bind constructs one only after
   * every lookup returned non-null.
   */
  private ActivityPremiumV2Binding(@NonNull ConstraintLayout rootView, @NonNull View anchor3,
      @NonNull View bgGradientTimeline, @NonNull View bgTimeline, @NonNull TextView bigTitle,
      @NonNull LinearLayout btnStartFreeTrial, @NonNull ImageView ic2day, @NonNull ImageView ic3day,
      @NonNull ImageButton icClose, @NonNull ImageView icToday, @NonNull ConstraintLayout main,
      @NonNull LinearLayout text1, @NonNull LinearLayout text2, @NonNull LinearLayout text3,
      @NonNull TextView textPrice, @NonNull ConstraintLayout timeLine,
      @NonNull TextView viewAllPlans) {
    this.rootView = rootView;
    this.anchor3 = anchor3;
    this.bgGradientTimeline = bgGradientTimeline;
    this.bgTimeline = bgTimeline;
    this.bigTitle = bigTitle;
    this.btnStartFreeTrial = btnStartFreeTrial;
    this.ic2day = ic2day;
    this.ic3day = ic3day;
    this.icClose = icClose;
    this.icToday = icToday;
    this.main = main;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.textPrice = textPrice;
    this.timeLine = timeLine;
    this.viewAllPlans = viewAllPlans;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; the caller decides where the returned root goes.
   */
  @NonNull
  public static ActivityPremiumV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPremiumV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the returned view the layout root; when attachToParent is requested it is
    // added below instead, so bind never sees the parent.
    View root = inflater.inflate(R.layout.activity_premium_v2, parent, false);
    // With a null parent and true this throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires the given view to be a ConstraintLayout holding every listed id among its
   * descendants; bind does no inflation itself.
   */
  @NonNull
  public static ActivityPremiumV2Binding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be named in the exception.
    int id;
    // A labeled block gives all sixteen lookups a single exit to the exception below without
    // repeating it.
    missingId: {
      id = R.id.anchor3;
      View anchor3 = ViewBindings.findChildViewById(rootView, id);
      if (anchor3 == null) {
        break missingId;
      }

      id = R.id.bg_gradient_timeline;
      View bgGradientTimeline = ViewBindings.findChildViewById(rootView, id);
      if (bgGradientTimeline == null) {
        break missingId;
      }

      id = R.id.bg_timeline;
      View bgTimeline = ViewBindings.findChildViewById(rootView, id);
      if (bgTimeline == null) {
        break missingId;
      }

      id = R.id.big_title;
      TextView bigTitle = ViewBindings.findChildViewById(rootView, id);
      if (bigTitle == null) {
        break missingId;
      }

      id = R.id.btn_start_free_trial;
      LinearLayout btnStartFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnStartFreeTrial == null) {
        break missingId;
      }

      id = R.id.ic_2day;
      ImageView ic2day = ViewBindings.findChildViewById(rootView, id);
      if (ic2day == null) {
        break missingId;
      }

      id = R.id.ic_3day;
      ImageView ic3day = ViewBindings.findChildViewById(rootView, id);
      if (ic3day == null) {
        break missingId;
      }

      id = R.id.ic_close;
      // icClose must be an ImageButton; an ImageView under this id throws ClassCastException on
      // assignment instead of reporting the id as missing.
      ImageButton icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.ic_today;
      ImageView icToday = ViewBindings.findChildViewById(rootView, id);
      if (icToday == null) {
        break missingId;
      }

      // main is the root itself, so it cannot be missing and takes no lookup; the cast fails with
      // ClassCastException if the root is another layout type.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.text1;
      LinearLayout text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      LinearLayout text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      LinearLayout text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.text_price;
      TextView textPrice = ViewBindings.findChildViewById(rootView, id);
      if (textPrice == null) {
        break missingId;
      }

      id = R.id.time_line;
      // timeLine is a nested ConstraintLayout found by id under the root, distinct from main.
      ConstraintLayout timeLine = ViewBindings.findChildViewById(rootView, id);
      if (timeLine == null) {
        break missingId;
      }

      id = R.id.view_all_plans;
      TextView viewAllPlans = ViewBindings.findChildViewById(rootView, id);
      if (viewAllPlans == null) {
        break missingId;
      }

      // Argument order must match the constructor; the three View arguments and the three
      // LinearLayout arguments are interchangeable to the type checker.
      return new ActivityPremiumV2Binding((ConstraintLayout) rootView, anchor3, bgGradientTimeline,
          bgTimeline, bigTitle, btnStartFreeTrial, ic2day, ic3day, icClose, icToday, main, text1,
          text2, text3, textPrice, timeLine, viewAllPlans);
    }
    // Names the first id whose lookup returned null, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
