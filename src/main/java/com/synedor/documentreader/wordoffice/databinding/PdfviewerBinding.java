/*
 * Gives typed access to a viewer layout: a progress bar, an image view and two layout containers,
 * with the root itself also exposed as scrollview. inflate builds the layout and passes the root
 * to bind. bind searches for four child ids in order and throws with the first missing id's name.
 * It then reuses the root for the last field, so only four of the five fields come from a search.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class PdfviewerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Spelled with a capital letter to match the R.id.Progress lookup in bind; it is a field, not a
   * type.
   */
  @NonNull
  public final ProgressBar Progress;

  @NonNull
  public final ImageView imageview;

  @NonNull
  public final LinearLayout linlaProgress;

  @NonNull
  public final RelativeLayout pageview;

  /**
   * Same object as rootView: bind casts the root into this field without any search, so it can
   * never be reported as missing.
   */
  @NonNull
  public final RelativeLayout scrollview;

  private PdfviewerBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar Progress,
      @NonNull ImageView imageview, @NonNull LinearLayout linlaProgress,
      @NonNull RelativeLayout pageview, @NonNull RelativeLayout scrollview) {
    this.rootView = rootView;
    this.Progress = Progress;
    this.imageview = imageview;
    this.linlaProgress = linlaProgress;
    this.pageview = pageview;
    this.scrollview = scrollview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfviewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfviewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the view is added to it below only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.pdfviewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfviewerBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id, which the error below reports.
    int id;
    missingId: {
      // The search order is Progress, imageview, linlaProgress, pageview, so if Progress and
      // pageview are both absent the error names Progress.
      id = R.id.Progress;
      ProgressBar Progress = ViewBindings.findChildViewById(rootView, id);
      if (Progress == null) {
        break missingId;
      }

      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      id = R.id.linlaProgress;
      LinearLayout linlaProgress = ViewBindings.findChildViewById(rootView, id);
      if (linlaProgress == null) {
        break missingId;
      }

      id = R.id.pageview;
      RelativeLayout pageview = ViewBindings.findChildViewById(rootView, id);
      if (pageview == null) {
        break missingId;
      }

      // No id is set for this step. A root that is not a RelativeLayout throws ClassCastException
      // here, not the missing-view error.
      RelativeLayout scrollview = (RelativeLayout) rootView;

      return new PdfviewerBinding((RelativeLayout) rootView, Progress, imageview, linlaProgress,
          pageview, scrollview);
    }
    // Reached only by a break, so id is the one from the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
