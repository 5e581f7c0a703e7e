/*
 * Connects the premium screen layout to typed view references, so callers reach its widgets
 * without repeated lookups. The static inflate methods build the view tree from
 * R.layout.activity_premium_v3 and pass it to bind. bind finds each required view by id in a fixed
 * order. It then either builds the binding or throws a NullPointerException naming the first id it
 * could not find. Every field is final and set once in the private constructor, so a binding
 * always holds one complete set of views from a single tree.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ActivityPremiumV3Binding implements ViewBinding {
  /**
   * The inflated root, kept private and returned through getRoot. bind casts the root to
   * ConstraintLayout, so a layout with any other root type fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bigTitle;

  @NonNull
  public final LinearLayout btnEnableTrial;

  @NonNull
  public final LinearLayout btnMonthly;

  @NonNull
  public final LinearLayout btnStart;

  @NonNull
  public final LinearLayout btnYearly;

  @NonNull
  public final ImageButton icClose;

  /**
   * Not found by id: bind assigns the root view itself here, so main and getRoot() return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView monthlyPrice;

  @NonNull
  public final ImageView rdButtonMonthly;

  @NonNull
  public final ImageView rdButtonYearly;

  @NonNull
  public final TextView subTerms;

  @NonNull
  public final SwitchCompat switchFreeTrial;

  @NonNull
  public final LinearLayout timeLine;

  @NonNull
  public final TextView yearlyPrice;

  @NonNull
  public final TextView yearlyPricePerMonth;

  /**
   * Private, so bindings come only from bind, which has already checked every argument for null
   * before calling this.
   */
  private ActivityPremiumV3Binding(@NonNull ConstraintLayout rootView, @NonNull TextView bigTitle,
      @NonNull LinearLayout btnEnableTrial, @NonNull LinearLayout btnMonthly,
      @NonNull LinearLayout btnStart, @NonNull LinearLayout btnYearly,
      @NonNull ImageButton icClose, @NonNull ConstraintLayout main, @NonNull TextView monthlyPrice,
      @NonNull ImageView rdButtonMonthly, @NonNull ImageView rdButtonYearly,
      @NonNull TextView subTerms, @NonNull SwitchCompat switchFreeTrial,
      @NonNull LinearLayout timeLine, @NonNull TextView yearlyPrice,
      @NonNull TextView yearlyPricePerMonth) {
    this.rootView = rootView;
    this.bigTitle = bigTitle;
    this.btnEnableTrial = btnEnableTrial;
    this.btnMonthly = btnMonthly;
    this.btnStart = btnStart;
    this.btnYearly = btnYearly;
    this.icClose = icClose;
    this.main = main;
    this.monthlyPrice = monthlyPrice;
    this.rdButtonMonthly = rdButtonMonthly;
    this.rdButtonYearly = rdButtonYearly;
    this.subTerms = subTerms;
    this.switchFreeTrial = switchFreeTrial;
    this.timeLine = timeLine;
    this.yearlyPrice = yearlyPrice;
    this.yearlyPricePerMonth = yearlyPricePerMonth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root gets no layout params from a container and
   * stays detached until the caller adds it.
   */
  @NonNull
  public static ActivityPremiumV3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPremiumV3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; when attaching, the view is added by hand below.
    // A non-null parent still supplies the root's layout params. With attachToParent true, parent
    // must be non-null, or parent.addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_premium_v3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing, the root is already inside parent when
    // the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivityPremiumV3Binding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // Labeled block: a failed lookup breaks out with id still set to that view's id, skips the
    // constructor, and falls through to the throw. Lookups run in declaration order, so if
    // btn_monthly and yearly_price were both absent, the message would name btn_monthly.
    missingId: {
      id = R.id.big_title;
      TextView bigTitle = ViewBindings.findChildViewById(rootView, id);
      if (bigTitle == null) {
        break missingId;
      }

      id = R.id.btn_enable_trial;
      LinearLayout btnEnableTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableTrial == null) {
        break missingId;
      }

      id = R.id.btn_monthly;
      LinearLayout btnMonthly = ViewBindings.findChildViewById(rootView, id);
      if (btnMonthly == null) {
        break missingId;
      }

      id = R.id.btn_start;
      LinearLayout btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_yearly;
      LinearLayout btnYearly = ViewBindings.findChildViewById(rootView, id);
      if (btnYearly == null) {
        break missingId;
      }

      id = R.id.ic_close;
      ImageButton icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      // A cast rather than a lookup, since main is the root. A root that isn't a ConstraintLayout
      // fails here with a ClassCastException, not the missing-view exception.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.monthly_price;
      TextView monthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPrice == null) {
        break missingId;
      }

      id = R.id.rd_button_monthly;
      ImageView rdButtonMonthly = ViewBindings.findChildViewById(rootView, id);
      if (rdButtonMonthly == null) {
        break missingId;
      }

      id = R.id.rd_button_yearly;
      ImageView rdButtonYearly = ViewBindings.findChildViewById(rootView, id);
      if (rdButtonYearly == null) {
        break missingId;
      }

      id = R.id.sub_terms;
      TextView subTerms = ViewBindings.findChildViewById(rootView, id);
      if (subTerms == null) {
        break missingId;
      }

      id = R.id.switch_free_trial;
      SwitchCompat switchFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (switchFreeTrial == null) {
        break missingId;
      }

      id = R.id.time_line;
      LinearLayout timeLine = ViewBindings.findChildViewById(rootView, id);
      if (timeLine == null) {
        break missingId;
      }

      id = R.id.yearly_price;
      TextView yearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPrice == null) {
        break missingId;
      }

      id = R.id.yearly_price_per_month;
      TextView yearlyPricePerMonth = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPricePerMonth == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded, so every constructor argument is
      // non-null.
      return new ActivityPremiumV3Binding((ConstraintLayout) rootView, bigTitle, btnEnableTrial,
          btnMonthly, btnStart, btnYearly, icClose, main, monthlyPrice, rdButtonMonthly,
          rdButtonYearly, subTerms, switchFreeTrial, timeLine, yearlyPrice, yearlyPricePerMonth);
    }
    // Turns the numeric id into its package:type/entry resource name, so the message names the
    // view instead of printing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
