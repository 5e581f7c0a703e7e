/*
 * View-binding class for the premium screen. It inflates R.layout.activity_premium_testing, or
 * takes a root that is already inflated, and looks up fifteen child views by ID. It keeps them in
 * final fields next to the RelativeLayout root. Instances come only from bind, which the inflate
 * overloads call. bind throws before construction if any of the fifteen IDs is absent, so the
 * constructor never receives a null view. Unlike the data-binding classes, it holds no dirty flags
 * and does no rebinding.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

/**
 * Final and built only through bind, so every field is set exactly once from views found under one
 * root.
 */
public final class ActivityPremiumTestingBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, which returns the RelativeLayout type that the
   * ViewBinding interface requires.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cvMonthly;

  @NonNull
  public final CardView cvYearly;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final LinearLayout lnlMonth;

  @NonNull
  public final LinearLayout lnlUpgrade;

  @NonNull
  public final LinearLayout lnlYear;

  @NonNull
  public final ProgressBar progress1;

  @NonNull
  public final ProgressBar progress2;

  @NonNull
  public final ProgressBar progress3;

  @NonNull
  public final RelativeLayout rllLable;

  /**
   * Typed as CardView, so only CardView methods are available through this field, whatever its
   * name suggests.
   */
  @NonNull
  public final CardView rllYearly;

  @NonNull
  public final TextView tvFreeTrial;

  @NonNull
  public final TextView tvMonthPrice;

  @NonNull
  public final TextView tvNewPrice2;

  @NonNull
  public final TextView tvYearPrice;

  /**
   * Private, so the only path in is bind, which has already checked each view for null.
   */
  private ActivityPremiumTestingBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView cvMonthly, @NonNull CardView cvYearly, @NonNull ImageView imgBack,
      @NonNull LinearLayout lnlMonth, @NonNull LinearLayout lnlUpgrade,
      @NonNull LinearLayout lnlYear, @NonNull ProgressBar progress1, @NonNull ProgressBar progress2,
      @NonNull ProgressBar progress3, @NonNull RelativeLayout rllLable, @NonNull CardView rllYearly,
      @NonNull TextView tvFreeTrial, @NonNull TextView tvMonthPrice, @NonNull TextView tvNewPrice2,
      @NonNull TextView tvYearPrice) {
    this.rootView = rootView;
    this.cvMonthly = cvMonthly;
    this.cvYearly = cvYearly;
    this.imgBack = imgBack;
    this.lnlMonth = lnlMonth;
    this.lnlUpgrade = lnlUpgrade;
    this.lnlYear = lnlYear;
    this.progress1 = progress1;
    this.progress2 = progress2;
    this.progress3 = progress3;
    this.rllLable = rllLable;
    this.rllYearly = rllYearly;
    this.tvFreeTrial = tvFreeTrial;
    this.tvMonthPrice = tvMonthPrice;
    this.tvNewPrice2 = tvNewPrice2;
    this.tvYearPrice = tvYearPrice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPremiumTestingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the caller must place getRoot() in a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPremiumTestingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching. This way LayoutInflater returns the
    // layout root itself rather than parent, and the root is added by hand below.
    View root = inflater.inflate(R.layout.activity_premium_testing, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // The views are checked by bind, the same path used for a root that was inflated elsewhere.
    return bind(root);
  }

  @NonNull
  public static ActivityPremiumTestingBinding bind(@NonNull View rootView) {
    // Holds the ID most recently tried, so after a break it names the view that was not found.
    int id;
    // Labeled block: any null lookup breaks out past the return to the error path, so the checks
    // stop at the first missing view in the order listed.
    missingId: {
      id = R.id.cv_monthly;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when no view has the ID.
      CardView cvMonthly = ViewBindings.findChildViewById(rootView, id);
      if (cvMonthly == null) {
        break missingId;
      }

      id = R.id.cv_yearly;
      CardView cvYearly = ViewBindings.findChildViewById(rootView, id);
      if (cvYearly == null) {
        break missingId;
      }

      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.lnl_month;
      LinearLayout lnlMonth = ViewBindings.findChildViewById(rootView, id);
      if (lnlMonth == null) {
        break missingId;
      }

      id = R.id.lnl_upgrade;
      LinearLayout lnlUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (lnlUpgrade == null) {
        break missingId;
      }

      id = R.id.lnl_year;
      LinearLayout lnlYear = ViewBindings.findChildViewById(rootView, id);
      if (lnlYear == null) {
        break missingId;
      }

      id = R.id.progress1;
      ProgressBar progress1 = ViewBindings.findChildViewById(rootView, id);
      if (progress1 == null) {
        break missingId;
      }

      id = R.id.progress2;
      ProgressBar progress2 = ViewBindings.findChildViewById(rootView, id);
      if (progress2 == null) {
        break missingId;
      }

      id = R.id.progress3;
      ProgressBar progress3 = ViewBindings.findChildViewById(rootView, id);
      if (progress3 == null) {
        break missingId;
      }

      id = R.id.rll_lable;
      RelativeLayout rllLable = ViewBindings.findChildViewById(rootView, id);
      if (rllLable == null) {
        break missingId;
      }

      id = R.id.rll_yearly;
      CardView rllYearly = ViewBindings.findChildViewById(rootView, id);
      if (rllYearly == null) {
        break missingId;
      }

      id = R.id.tv_free_trial;
      TextView tvFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeTrial == null) {
        break missingId;
      }

      id = R.id.tv_month_price;
      TextView tvMonthPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthPrice == null) {
        break missingId;
      }

      id = R.id.tv_new_price2;
      TextView tvNewPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNewPrice2 == null) {
        break missingId;
      }

      id = R.id.tv_year_price;
      TextView tvYearPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvYearPrice == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, or this cast throws ClassCastException even though
      // every child was found.
      return new ActivityPremiumTestingBinding((RelativeLayout) rootView, cvMonthly, cvYearly,
          imgBack, lnlMonth, lnlUpgrade, lnlYear, progress1, progress2, progress3, rllLable,
          rllYearly, tvFreeTrial, tvMonthPrice, tvNewPrice2, tvYearPrice);
    }
    // getResourceName gives the full resource name in package:type/entry form, which is more
    // readable in the message than the numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals a layout that does not match this binding. The message names
    // the first ID that could not be found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
