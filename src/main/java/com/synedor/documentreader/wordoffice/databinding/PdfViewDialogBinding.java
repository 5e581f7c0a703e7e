/*
 * Gives typed access to a dialog layout whose LinearLayout root holds icons, row containers,
 * labels and dividers. inflate builds the layout and passes the root to bind. bind fills every
 * field by casting the root or searching for each child id in turn. It stops at the first id it
 * cannot find and throws with that id's name, so a binding is built only when all required views
 * exist. All fields are final, and the binding shares no state beyond the views it references.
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

public final class PdfViewDialogBinding implements ViewBinding {
  /**
   * The same LinearLayout object is also exposed as bottomDialog, so getRoot() and bottomDialog
   * always refer to one view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a separate child: bind assigns the root itself here by cast, so changing its visibility,
   * padding or background changes the whole dialog.
   */
  @NonNull
  public final LinearLayout bottomDialog;

  @NonNull
  public final ImageView imgBookmark;

  @NonNull
  public final ImageView imgConvert;

  @NonNull
  public final ImageView imgHorizontal;

  @NonNull
  public final ImageView imgJump;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView imgPageByPage;

  @NonNull
  public final ImageView imgPrint;

  /**
   * Held as a plain View, so only View methods can be called on it without a cast; the same holds
   * for view1 and view2.
   */
  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout lnlBookmark;

  @NonNull
  public final LinearLayout lnlConvert;

  @NonNull
  public final LinearLayout lnlGotoPage;

  @NonNull
  public final LinearLayout lnlHorizontalView;

  @NonNull
  public final LinearLayout lnlPageByPage;

  @NonNull
  public final LinearLayout lnlPrint;

  /**
   * The only RelativeLayout field; like every other field it is required, and bind throws if it is
   * absent.
   */
  @NonNull
  public final RelativeLayout rllDetail;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView tvBookmark;

  @NonNull
  public final TextView tvConvert;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileSize;

  @NonNull
  public final TextView tvHorizontal;

  @NonNull
  public final TextView tvPageByPage;

  @NonNull
  public final TextView tvPrint;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  /**
   * Private, so instances come only from bind, after every lookup has already succeeded; the
   * constructor only stores references and does no checks of its own.
   */
  private PdfViewDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomDialog, @NonNull ImageView imgBookmark,
      @NonNull ImageView imgConvert, @NonNull ImageView imgHorizontal,
      @NonNull ImageView imgJump, @NonNull ImageView imgLogo, @NonNull ImageView imgPageByPage,
      @NonNull ImageView imgPrint, @NonNull View line, @NonNull LinearLayout lnlBookmark,
      @NonNull LinearLayout lnlConvert, @NonNull LinearLayout lnlGotoPage,
      @NonNull LinearLayout lnlHorizontalView, @NonNull LinearLayout lnlPageByPage,
      @NonNull LinearLayout lnlPrint, @NonNull RelativeLayout rllDetail,
      @NonNull TextView textView2, @NonNull TextView tvBookmark, @NonNull TextView tvConvert,
      @NonNull TextView tvDate, @NonNull TextView tvFileName, @NonNull TextView tvFileSize,
      @NonNull TextView tvHorizontal, @NonNull TextView tvPageByPage, @NonNull TextView tvPrint,
      @NonNull View view1, @NonNull View view2) {
    this.rootView = rootView;
    this.bottomDialog = bottomDialog;
    this.imgBookmark = imgBookmark;
    this.imgConvert = imgConvert;
    this.imgHorizontal = imgHorizontal;
    this.imgJump = imgJump;
    this.imgLogo = imgLogo;
    this.imgPageByPage = imgPageByPage;
    this.imgPrint = imgPrint;
    this.line = line;
    this.lnlBookmark = lnlBookmark;
    this.lnlConvert = lnlConvert;
    this.lnlGotoPage = lnlGotoPage;
    this.lnlHorizontalView = lnlHorizontalView;
    this.lnlPageByPage = lnlPageByPage;
    this.lnlPrint = lnlPrint;
    this.rllDetail = rllDetail;
    this.textView2 = textView2;
    this.tvBookmark = tvBookmark;
    this.tvConvert = tvConvert;
    this.tvDate = tvDate;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
    this.tvHorizontal = tvHorizontal;
    this.tvPageByPage = tvPageByPage;
    this.tvPrint = tvPrint;
    this.view1 = view1;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfViewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfViewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the inflated root, and attaching to it happens on the
    // next lines only when asked, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.pdf_view_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfViewDialogBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id, which the error below reports.
    int id;
    missingId: {
      // This cast sets no id before it runs, so a root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view error.
      LinearLayout bottomDialog = (LinearLayout) rootView;

      // Each step writes id before searching, so id always holds the id of the lookup that failed.
      // For example, if img_convert and tv_print are both missing, the error names img_convert,
      // and none of the later views are searched.
      id = R.id.img_bookmark;
      ImageView imgBookmark = ViewBindings.findChildViewById(rootView, id);
      if (imgBookmark == null) {
        break missingId;
      }

      id = R.id.img_convert;
      ImageView imgConvert = ViewBindings.findChildViewById(rootView, id);
      if (imgConvert == null) {
        break missingId;
      }

      id = R.id.img_horizontal;
      ImageView imgHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (imgHorizontal == null) {
        break missingId;
      }

      id = R.id.img_jump;
      ImageView imgJump = ViewBindings.findChildViewById(rootView, id);
      if (imgJump == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.img_page_by_page;
      ImageView imgPageByPage = ViewBindings.findChildViewById(rootView, id);
      if (imgPageByPage == null) {
        break missingId;
      }

      id = R.id.img_print;
      ImageView imgPrint = ViewBindings.findChildViewById(rootView, id);
      if (imgPrint == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.lnl_bookmark;
      LinearLayout lnlBookmark = ViewBindings.findChildViewById(rootView, id);
      if (lnlBookmark == null) {
        break missingId;
      }

      id = R.id.lnl_convert;
      LinearLayout lnlConvert = ViewBindings.findChildViewById(rootView, id);
      if (lnlConvert == null) {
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

      id = R.id.lnl_page_by_page;
      LinearLayout lnlPageByPage = ViewBindings.findChildViewById(rootView, id);
      if (lnlPageByPage == null) {
        break missingId;
      }

      id = R.id.lnl_print;
      LinearLayout lnlPrint = ViewBindings.findChildViewById(rootView, id);
      if (lnlPrint == null) {
        break missingId;
      }

      id = R.id.rll_detail;
      RelativeLayout rllDetail = ViewBindings.findChildViewById(rootView, id);
      if (rllDetail == null) {
        break missingId;
      }

      // The text views from here to tv_print are searched in turn after the layout containers, and
      // any one missing stops the build with that view's id.
      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tv_bookmark;
      TextView tvBookmark = ViewBindings.findChildViewById(rootView, id);
      if (tvBookmark == null) {
        break missingId;
      }

      id = R.id.tv_convert;
      TextView tvConvert = ViewBindings.findChildViewById(rootView, id);
      if (tvConvert == null) {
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

      id = R.id.tv_file_size;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.tv_horizontal;
      TextView tvHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (tvHorizontal == null) {
        break missingId;
      }

      id = R.id.tv_page_by_page;
      TextView tvPageByPage = ViewBindings.findChildViewById(rootView, id);
      if (tvPageByPage == null) {
        break missingId;
      }

      id = R.id.tv_print;
      TextView tvPrint = ViewBindings.findChildViewById(rootView, id);
      if (tvPrint == null) {
        break missingId;
      }

      // view1 and view2 are the last lookups, so a layout missing only view2 still runs every
      // earlier search before the error is thrown.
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

      // rootView and bottomDialog are the same object, both cast from the root; the repeated cast
      // cannot fail here because it already succeeded at the top of the block.
      return new PdfViewDialogBinding((LinearLayout) rootView, bottomDialog, imgBookmark,
          imgConvert, imgHorizontal, imgJump, imgLogo, imgPageByPage, imgPrint, line, lnlBookmark,
          lnlConvert, lnlGotoPage, lnlHorizontalView, lnlPageByPage, lnlPrint, rllDetail,
          textView2, tvBookmark, tvConvert, tvDate, tvFileName, tvFileSize, tvHorizontal,
          tvPageByPage, tvPrint, view1, view2);
    }
    // This point is reached only through a break, so id holds the id of the first view that could
    // not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
