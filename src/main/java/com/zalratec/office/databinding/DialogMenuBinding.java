/*
 * Binds the dialog_menu layout, whose root must be a ConstraintLayout, to nineteen child views
 * found by id, with the root itself also exposed as clPdfView. By their names the children form
 * four icon, container and label sets for delete, details, rename and share, plus three PDF icons,
 * three PDF text views and view1. inflate builds the tree and passes it to bind, which looks up
 * every child in a fixed order and throws on the first missing id, so a binding exists only once
 * all nineteen are found. No state is kept beyond the final fields.
 */
package com.zalratec.office.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratec.office.R;

public final class DialogMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same ConstraintLayout as rootView under a second name; bind takes it from the root rather than
   * by id.
   */
  @NonNull
  public final ConstraintLayout clPdfView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivDetails;

  @NonNull
  public final ImageView ivPdfDot;

  @NonNull
  public final ImageView ivPdfFav;

  @NonNull
  public final ImageView ivPdfIcon;

  @NonNull
  public final ImageView ivRename;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final LinearLayout llDetails;

  @NonNull
  public final LinearLayout llRename;

  @NonNull
  public final LinearLayout llShare;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvDetails;

  @NonNull
  public final TextView tvPdfDate;

  @NonNull
  public final TextView tvPdfName;

  @NonNull
  public final TextView tvPdfSize;

  @NonNull
  public final TextView tvRename;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final View view1;

  /**
   * Private; only bind calls it, after every lookup has returned non-null.
   */
  private DialogMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clPdfView, @NonNull ImageView ivDelete,
      @NonNull ImageView ivDetails, @NonNull ImageView ivPdfDot, @NonNull ImageView ivPdfFav,
      @NonNull ImageView ivPdfIcon, @NonNull ImageView ivRename, @NonNull ImageView ivShare,
      @NonNull LinearLayout llDelete, @NonNull LinearLayout llDetails,
      @NonNull LinearLayout llRename, @NonNull LinearLayout llShare, @NonNull TextView tvDelete,
      @NonNull TextView tvDetails, @NonNull TextView tvPdfDate, @NonNull TextView tvPdfName,
      @NonNull TextView tvPdfSize, @NonNull TextView tvRename, @NonNull TextView tvShare,
      @NonNull View view1) {
    this.rootView = rootView;
    this.clPdfView = clPdfView;
    this.ivDelete = ivDelete;
    this.ivDetails = ivDetails;
    this.ivPdfDot = ivPdfDot;
    this.ivPdfFav = ivPdfFav;
    this.ivPdfIcon = ivPdfIcon;
    this.ivRename = ivRename;
    this.ivShare = ivShare;
    this.llDelete = llDelete;
    this.llDetails = llDetails;
    this.llRename = llRename;
    this.llShare = llShare;
    this.tvDelete = tvDelete;
    this.tvDetails = tvDetails;
    this.tvPdfDate = tvPdfDate;
    this.tvPdfName = tvPdfName;
    this.tvPdfSize = tvPdfSize;
    this.tvRename = tvRename;
    this.tvShare = tvShare;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root takes no layout parameters from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so attaching happens once, below;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type fails with ClassCastException and never
      // reaches the missing-view error.
      ConstraintLayout clPdfView = (ConstraintLayout) rootView;

      id = R.id.ivDelete;
      // findChildViewById returns null when no descendant of the root has the id, which sends
      // control to the error path.
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivDetails;
      ImageView ivDetails = ViewBindings.findChildViewById(rootView, id);
      if (ivDetails == null) {
        break missingId;
      }

      id = R.id.ivPdfDot;
      ImageView ivPdfDot = ViewBindings.findChildViewById(rootView, id);
      if (ivPdfDot == null) {
        break missingId;
      }

      id = R.id.ivPdfFav;
      ImageView ivPdfFav = ViewBindings.findChildViewById(rootView, id);
      if (ivPdfFav == null) {
        break missingId;
      }

      id = R.id.ivPdfIcon;
      ImageView ivPdfIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPdfIcon == null) {
        break missingId;
      }

      id = R.id.ivRename;
      ImageView ivRename = ViewBindings.findChildViewById(rootView, id);
      if (ivRename == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      // The container lookups use the same generic call as the others, so a view with this id that
      // is not a LinearLayout fails with ClassCastException at the assignment, not at the null
      // check.
      id = R.id.llDelete;
      LinearLayout llDelete = ViewBindings.findChildViewById(rootView, id);
      if (llDelete == null) {
        break missingId;
      }

      id = R.id.llDetails;
      LinearLayout llDetails = ViewBindings.findChildViewById(rootView, id);
      if (llDetails == null) {
        break missingId;
      }

      id = R.id.llRename;
      LinearLayout llRename = ViewBindings.findChildViewById(rootView, id);
      if (llRename == null) {
        break missingId;
      }

      id = R.id.llShare;
      LinearLayout llShare = ViewBindings.findChildViewById(rootView, id);
      if (llShare == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvDetails;
      TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDetails == null) {
        break missingId;
      }

      // The PDF date, name and size views are required like the rest; a missing one is reported
      // even if every later view exists.
      id = R.id.tvPdfDate;
      TextView tvPdfDate = ViewBindings.findChildViewById(rootView, id);
      if (tvPdfDate == null) {
        break missingId;
      }

      id = R.id.tvPdfName;
      TextView tvPdfName = ViewBindings.findChildViewById(rootView, id);
      if (tvPdfName == null) {
        break missingId;
      }

      id = R.id.tvPdfSize;
      TextView tvPdfSize = ViewBindings.findChildViewById(rootView, id);
      if (tvPdfSize == null) {
        break missingId;
      }

      id = R.id.tvRename;
      TextView tvRename = ViewBindings.findChildViewById(rootView, id);
      if (tvRename == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      // view1 is declared as a plain View, so a view of any type with this id is accepted.
      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly, because many neighbours
      // share a type and a swapped pair would still compile.
      return new DialogMenuBinding((ConstraintLayout) rootView, clPdfView, ivDelete, ivDetails,
          ivPdfDot, ivPdfFav, ivPdfIcon, ivRename, ivShare, llDelete, llDetails, llRename, llShare,
          tvDelete, tvDetails, tvPdfDate, tvPdfName, tvPdfSize, tvRename, tvShare, view1);
    }
    // The message names the resource in full, for example "com.zalratec.office:id/view1".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
