/*
 * Holds typed references to the views of the v4_annotate_tools_body layout: a LinearLayout root
 * and five ImageButtons inside it. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up each button by id and either builds the holder or throws an exception naming the
 * first id it could not find. The fields are final and set once in the private constructor, so a
 * holder always reflects the tree it was bound to.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class V4AnnotateToolsBodyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root: bind fills it by casting rootView itself, not by an id lookup.
   */
  @NonNull
  public final LinearLayout lnlTool;

  @NonNull
  public final ImageButton pdfCopyButton;

  @NonNull
  public final ImageButton pdfHighlightButton;

  @NonNull
  public final ImageButton pdfInkButton;

  @NonNull
  public final ImageButton pdfStrikethroughButton;

  @NonNull
  public final ImageButton pdfUnderlineButton;

  private V4AnnotateToolsBodyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lnlTool,
      @NonNull ImageButton pdfCopyButton, @NonNull ImageButton pdfHighlightButton,
      @NonNull ImageButton pdfInkButton, @NonNull ImageButton pdfStrikethroughButton,
      @NonNull ImageButton pdfUnderlineButton) {
    this.rootView = rootView;
    this.lnlTool = lnlTool;
    this.pdfCopyButton = pdfCopyButton;
    this.pdfHighlightButton = pdfHighlightButton;
    this.pdfInkButton = pdfInkButton;
    this.pdfStrikethroughButton = pdfStrikethroughButton;
    this.pdfUnderlineButton = pdfUnderlineButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static V4AnnotateToolsBodyBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static V4AnnotateToolsBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching is requested, so parent only supplies
    // layout parameters and the explicit addView does the attaching. When attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.v4_annotate_tools_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static V4AnnotateToolsBodyBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A break from this labeled block skips the return and falls through to the throw, with id
    // still holding the lookup that failed; lookups after the first missing one are never tried.
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-view message.
      LinearLayout lnlTool = (LinearLayout) rootView;

      id = R.id.pdf_copy_button;
      ImageButton pdfCopyButton = ViewBindings.findChildViewById(rootView, id);
      if (pdfCopyButton == null) {
        break missingId;
      }

      id = R.id.pdf_highlight_button;
      ImageButton pdfHighlightButton = ViewBindings.findChildViewById(rootView, id);
      if (pdfHighlightButton == null) {
        break missingId;
      }

      id = R.id.pdf_ink_button;
      ImageButton pdfInkButton = ViewBindings.findChildViewById(rootView, id);
      if (pdfInkButton == null) {
        break missingId;
      }

      id = R.id.pdf_strikethrough_button;
      ImageButton pdfStrikethroughButton = ViewBindings.findChildViewById(rootView, id);
      if (pdfStrikethroughButton == null) {
        break missingId;
      }

      id = R.id.pdf_underline_button;
      ImageButton pdfUnderlineButton = ViewBindings.findChildViewById(rootView, id);
      if (pdfUnderlineButton == null) {
        break missingId;
      }

      return new V4AnnotateToolsBodyBinding((LinearLayout) rootView, lnlTool, pdfCopyButton,
          pdfHighlightButton, pdfInkButton, pdfStrikethroughButton, pdfUnderlineButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
