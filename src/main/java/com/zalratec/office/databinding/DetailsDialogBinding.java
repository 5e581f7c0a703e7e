/*
 * Binds the details_dialog layout, whose root must be a LinearLayout, to an OK button and eleven
 * text views. inflate creates the view tree and hands it to bind, which walks the ids one after
 * another; the first absent id stops the walk and is reported by resource name in a
 * NullPointerException. A binding is created only once all twelve lookups succeed, and the root
 * itself is exposed a second time as layoutDetails. Nothing is cached, so each inflate or bind
 * call makes a new binding.
 */
package com.zalratec.office.databinding;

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

import com.zalratec.office.R;

public final class DetailsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnDetailOk;

  /**
   * Refers to the same LinearLayout as rootView; bind casts the root rather than searching for it.
   */
  @NonNull
  public final LinearLayout layoutDetails;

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
   * Private, so instances come only from bind after every lookup has returned a view.
   */
  private DetailsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnDetailOk, @NonNull LinearLayout layoutDetails,
      @NonNull TextView tvDate, @NonNull TextView tvDetails, @NonNull TextView tvFilePath,
      @NonNull TextView tvName, @NonNull TextView tvPermission, @NonNull TextView tvSize,
      @NonNull TextView tvTitleDate, @NonNull TextView tvTitleFile, @NonNull TextView tvTitleName,
      @NonNull TextView tvTitlePermission, @NonNull TextView tvTitleSize) {
    this.rootView = rootView;
    this.btnDetailOk = btnDetailOk;
    this.layoutDetails = layoutDetails;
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

  @NonNull
  public static DetailsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the view is added once, below;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.details_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnDetailOk;
      // Lookups run in field order, so when several views are missing the one reported is the
      // earliest, for example tvDate before tvSize.
      AppCompatButton btnDetailOk = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailOk == null) {
        break missingId;
      }

      // No id check here because the root is used directly, so this step cannot break out; a root
      // that is not a LinearLayout throws ClassCastException instead.
      LinearLayout layoutDetails = (LinearLayout) rootView;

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

      // Last of the twelve lookups; a new view added to the layout needs its own step here and a
      // matching constructor parameter.
      id = R.id.tvTitleSize;
      TextView tvTitleSize = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSize == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view; the root is cast a second time for the
      // rootView field.
      return new DetailsDialogBinding((LinearLayout) rootView, btnDetailOk, layoutDetails, tvDate,
          tvDetails, tvFilePath, tvName, tvPermission, tvSize, tvTitleDate, tvTitleFile,
          tvTitleName, tvTitlePermission, tvTitleSize);
    }
    // The message holds the full resource name, for example "com.zalratec.office:id/tvSize", not the
    // numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
