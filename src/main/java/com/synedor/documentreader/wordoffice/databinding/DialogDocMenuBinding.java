/*
 * Gives typed access to the views of the dialog_doc_menu layout, so callers can reach each child
 * without doing their own lookups. Either inflate overload inflates that layout and passes the
 * root to bind. A caller can also call bind directly on a view it inflated itself. bind finds each
 * of the 26 required children by id, checks that it exists and has the declared class, and stores
 * them all in one instance with final fields. The root is a ConstraintLayout that getRoot returns
 * and that clPdfView also exposes, so both refer to one object.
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

public final class DialogDocMenuBinding implements ViewBinding {
  /**
   * Root of the inflated layout, read only through getRoot; clPdfView holds this same reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind takes this from the cast root view rather than from a child lookup. A listener or
   * visibility change set on it therefore applies to the root of the whole layout.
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
  public final ImageView ivPrint;

  @NonNull
  public final ImageView ivRename;

  @NonNull
  public final ImageView ivSaveAs;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final LinearLayout llDetails;

  @NonNull
  public final LinearLayout llPrint;

  @NonNull
  public final LinearLayout llRename;

  @NonNull
  public final LinearLayout llSaveAs;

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
  public final TextView tvPrint;

  @NonNull
  public final TextView tvRename;

  @NonNull
  public final TextView tvSaveAs;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  /**
   * Private, so every instance comes from bind, which passes only views it has already checked for
   * null.
   */
  private DialogDocMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clPdfView, @NonNull ImageView ivDelete,
      @NonNull ImageView ivDetails, @NonNull ImageView ivPdfDot, @NonNull ImageView ivPdfFav,
      @NonNull ImageView ivPdfIcon, @NonNull ImageView ivPrint, @NonNull ImageView ivRename,
      @NonNull ImageView ivSaveAs, @NonNull ImageView ivShare, @NonNull LinearLayout llDelete,
      @NonNull LinearLayout llDetails, @NonNull LinearLayout llPrint,
      @NonNull LinearLayout llRename, @NonNull LinearLayout llSaveAs,
      @NonNull LinearLayout llShare, @NonNull TextView tvDelete, @NonNull TextView tvDetails,
      @NonNull TextView tvPdfDate, @NonNull TextView tvPdfName, @NonNull TextView tvPdfSize,
      @NonNull TextView tvPrint, @NonNull TextView tvRename, @NonNull TextView tvSaveAs,
      @NonNull TextView tvShare, @NonNull View view1, @NonNull View view2) {
    this.rootView = rootView;
    this.clPdfView = clPdfView;
    this.ivDelete = ivDelete;
    this.ivDetails = ivDetails;
    this.ivPdfDot = ivPdfDot;
    this.ivPdfFav = ivPdfFav;
    this.ivPdfIcon = ivPdfIcon;
    this.ivPrint = ivPrint;
    this.ivRename = ivRename;
    this.ivSaveAs = ivSaveAs;
    this.ivShare = ivShare;
    this.llDelete = llDelete;
    this.llDetails = llDetails;
    this.llPrint = llPrint;
    this.llRename = llRename;
    this.llSaveAs = llSaveAs;
    this.llShare = llShare;
    this.tvDelete = tvDelete;
    this.tvDetails = tvDetails;
    this.tvPdfDate = tvPdfDate;
    this.tvPdfName = tvPdfName;
    this.tvPdfSize = tvPdfSize;
    this.tvPrint = tvPrint;
    this.tvRename = tvRename;
    this.tvSaveAs = tvSaveAs;
    this.tvShare = tvShare;
    this.view1 = view1;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with no parent and no attaching. The returned root is
   * attached nowhere and gets no layout params from a container.
   */
  @NonNull
  public static DialogDocMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates dialog_doc_menu and binds it. The root is added to parent only when attachToParent is
   * true.
   */
  @NonNull
  public static DialogDocMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached. Parent is used only to build layout params for the root, and
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.dialog_doc_menu, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a child view is absent the exception is thrown
    // with the root already added to parent.
    return bind(root);
  }

  /**
   * Builds a binding from an already inflated view. The root must be a ConstraintLayout, and every
   * child looked up below must exist under it with a matching class, or an exception is thrown.
   */
  @NonNull
  public static DialogDocMenuBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing child view.
    int id;
    // Finishing this block normally returns the binding. A break jumps to the error path after the
    // block, where id still holds the lookup that failed.
    missingId: {
      // The cast comes before any lookup, so a root of another class throws ClassCastException
      // instead of the missing-view error.
      ConstraintLayout clPdfView = (ConstraintLayout) rootView;

      // Lookups run in a fixed order and stop at the first miss. For example, if ivDelete is found
      // but ivDetails is not, id is R.id.ivDetails at the break and no later id is checked.
      id = R.id.ivDelete;
      // findChildViewById returns a generic type, so this assignment casts. A view that has this
      // id but a different class throws ClassCastException here rather than breaking out.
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

      id = R.id.ivPrint;
      ImageView ivPrint = ViewBindings.findChildViewById(rootView, id);
      if (ivPrint == null) {
        break missingId;
      }

      id = R.id.ivRename;
      ImageView ivRename = ViewBindings.findChildViewById(rootView, id);
      if (ivRename == null) {
        break missingId;
      }

      id = R.id.ivSaveAs;
      ImageView ivSaveAs = ViewBindings.findChildViewById(rootView, id);
      if (ivSaveAs == null) {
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

      id = R.id.llPrint;
      LinearLayout llPrint = ViewBindings.findChildViewById(rootView, id);
      if (llPrint == null) {
        break missingId;
      }

      id = R.id.llRename;
      LinearLayout llRename = ViewBindings.findChildViewById(rootView, id);
      if (llRename == null) {
        break missingId;
      }

      id = R.id.llSaveAs;
      LinearLayout llSaveAs = ViewBindings.findChildViewById(rootView, id);
      if (llSaveAs == null) {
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

      id = R.id.tvPrint;
      TextView tvPrint = ViewBindings.findChildViewById(rootView, id);
      if (tvPrint == null) {
        break missingId;
      }

      id = R.id.tvRename;
      TextView tvRename = ViewBindings.findChildViewById(rootView, id);
      if (tvRename == null) {
        break missingId;
      }

      id = R.id.tvSaveAs;
      TextView tvSaveAs = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveAs == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      // view1 and view2 are bound as plain View, so a view of any class with these ids passes.
      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // Reached only when all 26 lookups found a view, so every argument is non-null. rootView is
      // passed twice, as the root and as clPdfView.
      return new DialogDocMenuBinding((ConstraintLayout) rootView, clPdfView, ivDelete, ivDetails,
          ivPdfDot, ivPdfFav, ivPdfIcon, ivPrint, ivRename, ivSaveAs, ivShare, llDelete, llDetails,
          llPrint, llRename, llSaveAs, llShare, tvDelete, tvDetails, tvPdfDate, tvPdfName,
          tvPdfSize, tvPrint, tvRename, tvSaveAs, tvShare, view1, view2);
    }
    // Turns the failing id into its full resource name in package:type/entry form, so the message
    // names the view instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // This is thrown from bind, and so from both inflate overloads, whenever the layout lacks one
    // of the required ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
