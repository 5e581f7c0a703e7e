/*
 * Gives typed access to one row layout: a web view child and an image child held under a
 * RelativeLayout root. inflate builds the layout and hands the root to bind, and callers may also
 * call bind directly on a view that already exists. bind looks up each required child once and
 * throws, naming the id, if one is absent, so a built binding never holds a null child.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.widgets.AutoHeightWebView;

public final class PdfComfortViewRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoHeightWebView htmlTextView;

  @NonNull
  public final ImageView placeholder;

  private PdfComfortViewRowBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoHeightWebView htmlTextView, @NonNull ImageView placeholder) {
    this.rootView = rootView;
    this.htmlTextView = htmlTextView;
    this.placeholder = placeholder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfComfortViewRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfComfortViewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the view using the parent's layout
    // params while keeping it detached; it is attached below only on request, and attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pdf_comfort_view_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfComfortViewRowBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id, which the error below reports.
    int id;
    missingId: {
      // Lookups run in field order: if both children are missing, the error names htmlTextView and
      // the placeholder search never runs.
      id = R.id.htmlTextView;
      AutoHeightWebView htmlTextView = ViewBindings.findChildViewById(rootView, id);
      if (htmlTextView == null) {
        break missingId;
      }

      id = R.id.placeholder;
      ImageView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here, not the missing-view error.
      return new PdfComfortViewRowBinding((RelativeLayout) rootView, htmlTextView, placeholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
