/*
 * Gives typed access to three child views of a layout whose root is a ConstraintLayout: a
 * CardView, a ProgressBar and a TextView. inflate builds the tree and calls bind, which finds each
 * child by ID before building the instance.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView ivPdf;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvPdfText;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull CardView ivPdf,
      @NonNull ProgressBar progress, @NonNull TextView tvPdfText) {
    this.rootView = rootView;
    this.ivPdf = ivPdf;
    this.progress = progress;
    this.tvPdfText = tvPdfText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back detached; with a null parent its layout attributes are not applied until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // parent must be non-null when attachToParent is true, and the view stays added even if bind
    // then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported by ID.
    int id;
    // Three lookups in order; if ivPdf exists but progress does not, id holds R.id.progress at the
    // break and tvPdfText is never searched for.
    missingId: {
      id = R.id.ivPdf;
      CardView ivPdf = ViewBindings.findChildViewById(rootView, id);
      if (ivPdf == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tvPdfText;
      TextView tvPdfText = ViewBindings.findChildViewById(rootView, id);
      if (tvPdfText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ActivitySplashBinding((ConstraintLayout) rootView, ivPdf, progress, tvPdfText);
    }
    // Converts the failed id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
