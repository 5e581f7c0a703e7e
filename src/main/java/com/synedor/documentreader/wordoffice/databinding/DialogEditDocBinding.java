/*
 * Binds the dialog_edit_doc layout: a ConstraintLayout root with two required LinearLayout
 * children, llAddSignature and llAddText. Both inflate overloads end in bind, which looks up each
 * child by id and throws with the resource name of the first one absent.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class DialogEditDocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llAddSignature;

  @NonNull
  public final LinearLayout llAddText;

  private DialogEditDocBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llAddSignature, @NonNull LinearLayout llAddText) {
    this.rootView = rootView;
    this.llAddSignature = llAddSignature;
    this.llAddText = llAddText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditDocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditDocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attachToParent is true, using parent only for layout params.
    // Attaching is done by addView afterwards, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.dialog_edit_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditDocBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing child view.
    int id;
    // Only the two children are looked up. The root is cast when the binding is built, so a root
    // of the wrong class is noticed only after both children are found.
    missingId: {
      id = R.id.llAddSignature;
      LinearLayout llAddSignature = ViewBindings.findChildViewById(rootView, id);
      if (llAddSignature == null) {
        break missingId;
      }

      id = R.id.llAddText;
      LinearLayout llAddText = ViewBindings.findChildViewById(rootView, id);
      if (llAddText == null) {
        break missingId;
      }

      return new DialogEditDocBinding((ConstraintLayout) rootView, llAddSignature, llAddText);
    }
    // At this point id is the first of the two ids not found. For example, if llAddSignature
    // exists but llAddText does not, the message names llAddText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
