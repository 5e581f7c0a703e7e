/*
 * Holds typed references to the 23 views of the v4_option_dialog layout beneath a LinearLayout
 * root: option rows as LinearLayouts, text and image views, a RelativeLayout and three plain
 * Views. inflate builds the tree and passes it to bind. bind resolves each view by id in a fixed
 * order and stops at the first absent one, throwing a NullPointerException that names it. Only a
 * fully resolved tree yields a holder, so every public field is non-null once construction
 * succeeds. The root has no id lookup; it is what getRoot returns.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class V4OptionDialogBinding implements ViewBinding {
  /**
   * This is the view passed to bind, cast to LinearLayout only when the holder is built.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomDialog;

  @NonNull
  public final ImageView imgBookmark;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final LinearLayout lnlAutoScroll;

  @NonNull
  public final LinearLayout lnlBookmark;

  @NonNull
  public final LinearLayout lnlConvertToDocx;

  @NonNull
  public final LinearLayout lnlGotoPage;

  @NonNull
  public final LinearLayout lnlHorizontalView;

  @NonNull
  public final LinearLayout lnlPrint;

  @NonNull
  public final LinearLayout lnlSetPassword;

  @NonNull
  public final LinearLayout lnlShare;

  @NonNull
  public final LinearLayout lnlTextMode;

  @NonNull
  public final RelativeLayout rllDetail;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textViewOrientation;

  @NonNull
  public final TextView tvBookmark;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvPageByPage;

  @NonNull
  public final TextView tvSetPassword;

  /**
   * view1 through view3 are typed only as View, so callers must cast them to use any
   * widget-specific methods.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  /**
   * Private so that instances only come from bind, which has already checked that every argument
   * was found.
   */
  private V4OptionDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomDialog,
      @NonNull ImageView imgBookmark, @NonNull ImageView imgLogo,
      @NonNull LinearLayout lnlAutoScroll, @NonNull LinearLayout lnlBookmark,
      @NonNull LinearLayout lnlConvertToDocx, @NonNull LinearLayout lnlGotoPage,
      @NonNull LinearLayout lnlHorizontalView, @NonNull LinearLayout lnlPrint,
      @NonNull LinearLayout lnlSetPassword, @NonNull LinearLayout lnlShare,
      @NonNull LinearLayout lnlTextMode, @NonNull RelativeLayout rllDetail,
      @NonNull TextView textView2, @NonNull TextView textViewOrientation,
      @NonNull TextView tvBookmark, @NonNull TextView tvDate, @NonNull TextView tvFileName,
      @NonNull TextView tvPageByPage, @NonNull TextView tvSetPassword, @NonNull View view1,
      @NonNull View view2, @NonNull View view3) {
    this.rootView = rootView;
    this.bottomDialog = bottomDialog;
    this.imgBookmark = imgBookmark;
    this.imgLogo = imgLogo;
    this.lnlAutoScroll = lnlAutoScroll;
    this.lnlBookmark = lnlBookmark;
    this.lnlConvertToDocx = lnlConvertToDocx;
    this.lnlGotoPage = lnlGotoPage;
    this.lnlHorizontalView = lnlHorizontalView;
    this.lnlPrint = lnlPrint;
    this.lnlSetPassword = lnlSetPassword;
    this.lnlShare = lnlShare;
    this.lnlTextMode = lnlTextMode;
    this.rllDetail = rllDetail;
    this.textView2 = textView2;
    this.textViewOrientation = textViewOrientation;
    this.tvBookmark = tvBookmark;
    this.tvDate = tvDate;
    this.tvFileName = tvFileName;
    this.tvPageByPage = tvPageByPage;
    this.tvSetPassword = tvSetPassword;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static V4OptionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root's XML layout parameters are not applied
    // until a caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static V4OptionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only shapes the layout parameters. Attaching,
    // when asked, is done by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.v4_option_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static V4OptionDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Lookups run in field order. For example, if both lnl_print and tv_date were absent, the
    // block breaks at lnl_print and the exception names lnl_print, since tv_date is never reached.
    missingId: {
      id = R.id.bottom_dialog;
      // findChildViewById searches only the descendants of rootView, so an id on the root itself
      // is not matched here.
      LinearLayout bottomDialog = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialog == null) {
        break missingId;
      }

      id = R.id.img_bookmark;
      ImageView imgBookmark = ViewBindings.findChildViewById(rootView, id);
      if (imgBookmark == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.lnl_auto_scroll;
      LinearLayout lnlAutoScroll = ViewBindings.findChildViewById(rootView, id);
      if (lnlAutoScroll == null) {
        break missingId;
      }

      id = R.id.lnl_bookmark;
      LinearLayout lnlBookmark = ViewBindings.findChildViewById(rootView, id);
      if (lnlBookmark == null) {
        break missingId;
      }

      id = R.id.lnl_convert_to_docx;
      LinearLayout lnlConvertToDocx = ViewBindings.findChildViewById(rootView, id);
      if (lnlConvertToDocx == null) {
        break missingId;
      }

      id = R.id.lnl_goto_page;
      LinearLayout lnlGotoPage = ViewBindings.findChildViewById(rootView, id);
      if (lnlGotoPage == null) {
        break missingId;
      }

      id = R.id.lnl_horizontal_view;
      LinearLayout lnlHorizontalView = ViewBindings.findChildViewById(rootView, id);
      if (lnlHorizontalView == null) {
        break missingId;
      }

      id = R.id.lnl_print;
      LinearLayout lnlPrint = ViewBindings.findChildViewById(rootView, id);
      if (lnlPrint == null) {
        break missingId;
      }

      id = R.id.lnl_set_password;
      LinearLayout lnlSetPassword = ViewBindings.findChildViewById(rootView, id);
      if (lnlSetPassword == null) {
        break missingId;
      }

      id = R.id.lnl_share;
      LinearLayout lnlShare = ViewBindings.findChildViewById(rootView, id);
      if (lnlShare == null) {
        break missingId;
      }

      id = R.id.lnl_text_mode;
      LinearLayout lnlTextMode = ViewBindings.findChildViewById(rootView, id);
      if (lnlTextMode == null) {
        break missingId;
      }

      id = R.id.rll_detail;
      RelativeLayout rllDetail = ViewBindings.findChildViewById(rootView, id);
      if (rllDetail == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.text_view_orientation;
      TextView textViewOrientation = ViewBindings.findChildViewById(rootView, id);
      if (textViewOrientation == null) {
        break missingId;
      }

      id = R.id.tv_bookmark;
      TextView tvBookmark = ViewBindings.findChildViewById(rootView, id);
      if (tvBookmark == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_page_by_page;
      TextView tvPageByPage = ViewBindings.findChildViewById(rootView, id);
      if (tvPageByPage == null) {
        break missingId;
      }

      id = R.id.tvSetPassword;
      TextView tvSetPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvSetPassword == null) {
        break missingId;
      }

      // Even these plain Views are required; removing any of them from the layout makes bind throw
      // for every caller.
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

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // The LinearLayout cast happens only here, after all lookups succeed, so a root of another
      // type passes every lookup and then fails with ClassCastException.
      return new V4OptionDialogBinding((LinearLayout) rootView, bottomDialog, imgBookmark, imgLogo,
          lnlAutoScroll, lnlBookmark, lnlConvertToDocx, lnlGotoPage, lnlHorizontalView, lnlPrint,
          lnlSetPassword, lnlShare, lnlTextMode, rllDetail, textView2, textViewOrientation,
          tvBookmark, tvDate, tvFileName, tvPageByPage, tvSetPassword, view1, view2, view3);
    }
    // getResourceName turns the recorded int id into its package-qualified name, of the form
    // package:id/name, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
