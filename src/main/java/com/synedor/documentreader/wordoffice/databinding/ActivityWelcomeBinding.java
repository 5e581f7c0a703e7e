/*
 * Gives typed access to the seven child views of a layout whose root is a ConstraintLayout, among
 * them an AppCompatButton, a CheckBox, an ImageView and four TextViews. inflate builds the tree
 * and calls bind. bind resolves every child by ID and, only when all are found, passes them to the
 * private constructor, so callers either get a fully populated object or a NullPointerException
 * naming the first missing view.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ActivityWelcomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatButton, so the view with this ID must be that class or a subclass, or bind
   * fails with ClassCastException.
   */
  @NonNull
  public final AppCompatButton btnGetStart;

  @NonNull
  public final ImageView ivWelcomePdf;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvWelcome;

  @NonNull
  public final TextView tvWelcomeDes;

  @NonNull
  public final TextView tvWelcomePdf;

  /**
   * Typed as CheckBox; the same type rule as for btnGetStart applies to the view with this ID.
   */
  @NonNull
  public final CheckBox welCheckbox;

  /**
   * Only bind calls this, after all seven lookups have returned non-null views.
   */
  private ActivityWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnGetStart, @NonNull ImageView ivWelcomePdf,
      @NonNull TextView tvPrivacyPolicy, @NonNull TextView tvWelcome, @NonNull TextView tvWelcomeDes,
      @NonNull TextView tvWelcomePdf, @NonNull CheckBox welCheckbox) {
    this.rootView = rootView;
    this.btnGetStart = btnGetStart;
    this.ivWelcomePdf = ivWelcomePdf;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvWelcome = tvWelcome;
    this.tvWelcomeDes = tvWelcomeDes;
    this.tvWelcomePdf = tvWelcomePdf;
    this.welCheckbox = welCheckbox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attach leave the root detached, and its layout attributes are not
    // applied until it is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException; the
    // add happens before bind, so a failed bind leaves the view in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported by ID.
    int id;
    // Checks follow field order, so with tvWelcome and welCheckbox both missing, id holds
    // R.id.tvWelcome at the break and only that view is named.
    missingId: {
      id = R.id.btnGetStart;
      // The result is assigned to the declared type, so a view with this ID that is not an
      // AppCompatButton throws ClassCastException rather than breaking out.
      AppCompatButton btnGetStart = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStart == null) {
        break missingId;
      }

      id = R.id.ivWelcomePdf;
      ImageView ivWelcomePdf = ViewBindings.findChildViewById(rootView, id);
      if (ivWelcomePdf == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvWelcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      id = R.id.tvWelcomeDes;
      TextView tvWelcomeDes = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeDes == null) {
        break missingId;
      }

      id = R.id.tvWelcomePdf;
      TextView tvWelcomePdf = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomePdf == null) {
        break missingId;
      }

      id = R.id.welCheckbox;
      CheckBox welCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (welCheckbox == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the layout is not a ConstraintLayout.
      return new ActivityWelcomeBinding((ConstraintLayout) rootView, btnGetStart, ivWelcomePdf,
          tvPrivacyPolicy, tvWelcome, tvWelcomeDes, tvWelcomePdf, welCheckbox);
    }
    // Reached only by a break; the full resource name of the failed id goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
