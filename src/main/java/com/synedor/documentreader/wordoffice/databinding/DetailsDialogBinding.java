/*
 * Gives typed access to the details_dialog layout: a LinearLayout root with an AppCompatButton and
 * eleven TextViews, five of them with ids starting tvTitle. inflate inflates details_dialog,
 * optionally adds it to a parent and passes the root to bind; bind also accepts a view inflated
 * elsewhere. bind resolves the twelve children in field order, keeping the current id so the first
 * absent one can be named in the thrown error, and constructs the binding only when all are
 * present. Every public field of a returned instance is therefore non-null, and the class keeps no
 * state beyond these references.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class DetailsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnDetailOk;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDetails;

  @NonNull
  public final TextView tvFilePath;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPermission;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvTitleDate;

  @NonNull
  public final TextView tvTitleFile;

  @NonNull
  public final TextView tvTitleName;

  @NonNull
  public final TextView tvTitlePermission;

  @NonNull
  public final TextView tvTitleSize;

  /**
   * Private, so every instance comes from bind with all twelve children already found.
   */
  private DetailsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnDetailOk, @NonNull TextView tvDate, @NonNull TextView tvDetails,
      @NonNull TextView tvFilePath, @NonNull TextView tvName, @NonNull TextView tvPermission,
      @NonNull TextView tvSize, @NonNull TextView tvTitleDate, @NonNull TextView tvTitleFile,
      @NonNull TextView tvTitleName, @NonNull TextView tvTitlePermission,
      @NonNull TextView tvTitleSize) {
    this.rootView = rootView;
    this.btnDetailOk = btnDetailOk;
    this.tvDate = tvDate;
    this.tvDetails = tvDetails;
    this.tvFilePath = tvFilePath;
    this.tvName = tvName;
    this.tvPermission = tvPermission;
    this.tvSize = tvSize;
    this.tvTitleDate = tvTitleDate;
    this.tvTitleFile = tvTitleFile;
    this.tvTitleName = tvTitleName;
    this.tvTitlePermission = tvTitlePermission;
    this.tvTitleSize = tvTitleSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): no parent, so the root is neither attached nor given
   * container-specific layout parameters.
   */
  @NonNull
  public static DetailsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so layout parameters fit that container; attachment happens in the
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.details_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsDialogBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      // The lookups run in field order and stop at the first null; e.g. if tvSize and tvTitleSize
      // are both absent, id still holds R.id.tvSize when the break happens.
      id = R.id.btnDetailOk;
      AppCompatButton btnDetailOk = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailOk == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDetails;
      TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDetails == null) {
        break missingId;
      }

      id = R.id.tvFilePath;
      TextView tvFilePath = ViewBindings.findChildViewById(rootView, id);
      if (tvFilePath == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPermission;
      TextView tvPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvPermission == null) {
        break missingId;
      }

      id = R.id.tvSize;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      // The five title views are required like the value views; removing any of them from the
      // layout makes every bind of it throw.
      id = R.id.tvTitleDate;
      TextView tvTitleDate = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDate == null) {
        break missingId;
      }

      id = R.id.tvTitleFile;
      TextView tvTitleFile = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleFile == null) {
        break missingId;
      }

      id = R.id.tvTitleName;
      TextView tvTitleName = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleName == null) {
        break missingId;
      }

      id = R.id.tvTitlePermission;
      TextView tvTitlePermission = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePermission == null) {
        break missingId;
      }

      id = R.id.tvTitleSize;
      TextView tvTitleSize = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSize == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another type throws ClassCastException here instead of
      // the missing-view error.
      return new DetailsDialogBinding((LinearLayout) rootView, btnDetailOk, tvDate, tvDetails,
          tvFilePath, tvName, tvPermission, tvSize, tvTitleDate, tvTitleFile, tvTitleName,
          tvTitlePermission, tvTitleSize);
    }
    // getResourceName returns the package:type/entry form, e.g. a message ending in ":id/tvSize".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
