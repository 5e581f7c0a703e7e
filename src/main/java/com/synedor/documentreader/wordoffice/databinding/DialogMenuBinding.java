/*
 * Gives typed access to the views of the dialog_menu layout. Either inflate overload inflates that
 * layout and hands the root to bind. bind looks up 19 required children in a fixed order, throws
 * with the resource name of the first one absent, and otherwise returns a binding with final
 * fields. The fields are those of DialogDocMenuBinding without the print, save-as and view2 views.
 * Code shared by the two dialogs can therefore rely only on the fields both classes declare.
 */
package com.synedor.documentreader.wordoffice.databinding;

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

import com.synedor.documentreader.wordoffice.R;

public final class DialogMenuBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the same object as clPdfView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to the root itself, not to a child, so it is non-null whenever the cast in bind
   * succeeds.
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
   * Private; bind is the only caller, and it passes a non-null view for every parameter.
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

  /**
   * Inflates with no parent, so the returned root has no layout params from a container and must
   * be added somewhere by the caller.
   */
  @NonNull
  public static DialogMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Same steps as the one-argument form, but parent is used for layout params. When attachToParent
   * is true, parent must be non-null because addView is then called on it.
   */
  @NonNull
  public static DialogMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so an absent child throws with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogMenuBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing child view.
    int id;
    // A break leaves this block with id set to the failing lookup. The code after the block turns
    // that id into the exception message.
    missingId: {
      // Casting the root first means a root that is not a ConstraintLayout fails with
      // ClassCastException before any child is checked.
      ConstraintLayout clPdfView = (ConstraintLayout) rootView;

      id = R.id.ivDelete;
      // The generic result of findChildViewById is cast on assignment. A child with this id but
      // another class throws ClassCastException instead of taking the break.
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

      // For example, if llShare is absent, the block breaks with id set to R.id.llShare and the
      // text views after it are never looked up.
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

      // view1 is typed as plain View, so a child of any class with this id satisfies the lookup.
      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // Reached only after all 19 child lookups succeed. The root is passed both as the root and
      // as clPdfView.
      return new DialogMenuBinding((ConstraintLayout) rootView, clPdfView, ivDelete, ivDetails,
          ivPdfDot, ivPdfFav, ivPdfIcon, ivRename, ivShare, llDelete, llDetails, llRename, llShare,
          tvDelete, tvDetails, tvPdfDate, tvPdfName, tvPdfSize, tvRename, tvShare, view1);
    }
    // getResourceName gives the full package:type/entry name of the id that was not found, so the
    // exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
