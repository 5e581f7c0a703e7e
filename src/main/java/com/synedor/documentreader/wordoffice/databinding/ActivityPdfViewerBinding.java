/*
 * Holds a typed reference to each view in the PDF viewer layout, so callers use fields instead of
 * looking views up by ID. The abstract class declares the fields and sets each one once in its
 * constructor. A concrete subclass finds the actual views and passes them in. The static inflate
 * overloads build the layout R.layout.activity_pdf_viewer through ViewDataBinding.inflateInternal,
 * and bind wraps a view that is already inflated. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(), so the set of views is fixed for the lifetime of the
 * binding.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.synedor.documentreader.wordoffice.BoxedVertical;
import com.synedor.documentreader.wordoffice.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Abstract, so only a subclass decides how the views are found. The fields are final and annotated
 * non-null, and after construction callers use them directly.
 */
public abstract class ActivityPdfViewerBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout banner;

  @NonNull
  public final LinearLayout bannerRoot;

  /**
   * BoxedVertical is a view class of this app. This field is typed as that class, so its own
   * methods can be called without a cast.
   */
  @NonNull
  public final BoxedVertical boxedVertical;

  @NonNull
  public final LinearLayout btnExportPDF;

  @NonNull
  public final LinearLayout btnModeOfText;

  @NonNull
  public final Button btnSelectConvert;

  @NonNull
  public final ImageButton cancelSearch;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final CardView flBoxedVertical;

  @NonNull
  public final ImageView imgBackSearch;

  @NonNull
  public final ImageView imgBookmark;

  @NonNull
  public final ImageView imgDarkMode;

  @NonNull
  public final ImageView imgExportDocx;

  @NonNull
  public final ImageView imgIconBack;

  @NonNull
  public final ImageView imgJump;

  @NonNull
  public final ImageView imgMenu;

  @NonNull
  public final ImageView imgPrint;

  @NonNull
  public final ImageView imgRotate;

  @NonNull
  public final ImageView imgSearch;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final ImageView imgTextMode;

  @NonNull
  public final LinearLayout lnlBottomTool;

  @NonNull
  public final LinearLayout lnlNextPre;

  @NonNull
  public final LinearLayout lnlShare;

  @NonNull
  public final LinearLayout lnlTool;

  @NonNull
  public final LinearLayout lnlToolbar;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final LinearLayout moreButton;

  /**
   * The PDFView of the AndroidPdfViewer library. It is typed as that class, so callers can use its
   * document-loading API directly.
   */
  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rllBrightness;

  @NonNull
  public final RelativeLayout rllPreview;

  @NonNull
  public final RelativeLayout rllSearch;

  @NonNull
  public final RelativeLayout rllToolLeft;

  @NonNull
  public final ImageView searchBack;

  @NonNull
  public final ImageView searchForward;

  @NonNull
  public final EditText searchText;

  /**
   * Typed as RelativeLayout, so callers get only RelativeLayout methods through this field,
   * whatever its name suggests.
   */
  @NonNull
  public final RelativeLayout swiperefresh;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitleEdit;

  @NonNull
  public final TextView tvCountPage;

  @NonNull
  public final TextView tvExportDocx;

  @NonNull
  public final TextView tvJump;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvTextMode;

  @NonNull
  public final View viewD;

  /**
   * Takes every view in the same order as the fields are declared. Many parameters share a type
   * (for example fourteen ImageViews), so if two arguments are swapped the code still compiles but
   * a field holds the wrong view. _localFieldCount is passed to ViewDataBinding as the number of
   * observable local fields the binding tracks.
   */
  protected ActivityPdfViewerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout banner, LinearLayout bannerRoot, BoxedVertical boxedVertical,
      LinearLayout btnExportPDF, LinearLayout btnModeOfText, Button btnSelectConvert,
      ImageButton cancelSearch, View divider, View divider2, CardView flBoxedVertical,
      ImageView imgBackSearch, ImageView imgBookmark, ImageView imgDarkMode, ImageView imgExportDocx,
      ImageView imgIconBack, ImageView imgJump, ImageView imgMenu, ImageView imgPrint,
      ImageView imgRotate, ImageView imgSearch, ImageView imgShare, ImageView imgTextMode,
      LinearLayout lnlBottomTool, LinearLayout lnlNextPre, LinearLayout lnlShare, LinearLayout lnlTool,
      LinearLayout lnlToolbar, AppBarLayout mainAppbar, LinearLayout moreButton, PDFView pdfView,
      ProgressBar progressBar, RelativeLayout rllBrightness, RelativeLayout rllPreview,
      RelativeLayout rllSearch, RelativeLayout rllToolLeft, ImageView searchBack,
      ImageView searchForward, EditText searchText, RelativeLayout swiperefresh, Toolbar toolbar,
      TextView toolbarTitleEdit, TextView tvCountPage, TextView tvExportDocx, TextView tvJump,
      TextView tvShare, TextView tvTextMode, View viewD) {
    // The base class stores the root and the component first, as Java requires. The field
    // assignments below run only once because the fields are final.
    super(_bindingComponent, _root, _localFieldCount);
    this.banner = banner;
    this.bannerRoot = bannerRoot;
    this.boxedVertical = boxedVertical;
    this.btnExportPDF = btnExportPDF;
    this.btnModeOfText = btnModeOfText;
    this.btnSelectConvert = btnSelectConvert;
    this.cancelSearch = cancelSearch;
    this.divider = divider;
    this.divider2 = divider2;
    this.flBoxedVertical = flBoxedVertical;
    this.imgBackSearch = imgBackSearch;
    this.imgBookmark = imgBookmark;
    this.imgDarkMode = imgDarkMode;
    this.imgExportDocx = imgExportDocx;
    this.imgIconBack = imgIconBack;
    this.imgJump = imgJump;
    this.imgMenu = imgMenu;
    this.imgPrint = imgPrint;
    this.imgRotate = imgRotate;
    this.imgSearch = imgSearch;
    this.imgShare = imgShare;
    this.imgTextMode = imgTextMode;
    this.lnlBottomTool = lnlBottomTool;
    this.lnlNextPre = lnlNextPre;
    this.lnlShare = lnlShare;
    this.lnlTool = lnlTool;
    this.lnlToolbar = lnlToolbar;
    this.mainAppbar = mainAppbar;
    this.moreButton = moreButton;
    this.pdfView = pdfView;
    this.progressBar = progressBar;
    this.rllBrightness = rllBrightness;
    this.rllPreview = rllPreview;
    this.rllSearch = rllSearch;
    this.rllToolLeft = rllToolLeft;
    this.searchBack = searchBack;
    this.searchForward = searchForward;
    this.searchText = searchText;
    this.swiperefresh = swiperefresh;
    this.toolbar = toolbar;
    this.toolbarTitleEdit = toolbarTitleEdit;
    this.tvCountPage = tvCountPage;
    this.tvExportDocx = tvExportDocx;
    this.tvJump = tvJump;
    this.tvShare = tvShare;
    this.tvTextMode = tvTextMode;
    this.viewD = viewD;
  }

  /**
   * Uses the binding component that was set as the default through DataBindingUtil. If parent is
   * null, LayoutInflater attaches nothing and gives the root no layout params from a parent.
   */
  @NonNull
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that takes an explicit component. The layout ID is fixed, so this class
   * can only inflate activity_pdf_viewer.
   */
  @NonNull
  @Deprecated
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ActivityPdfViewerBinding>inflateInternal(inflater, R.layout.activity_pdf_viewer, parent, attachToParent, component);
  }

  /**
   * Inflates without a parent and never attaches, so the caller must add getRoot() to a view tree,
   * for example with setContentView.
   */
  @NonNull
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null parent and false for attach, so this behaves like the overload above except that
   * the caller chooses the component.
   */
  @NonNull
  @Deprecated
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPdfViewerBinding>inflateInternal(inflater, R.layout.activity_pdf_viewer, null, false, component);
  }

  /**
   * Wraps an existing view, which should be the root inflated from activity_pdf_viewer, and uses
   * the default component.
   */
  public static ActivityPdfViewerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPdfViewerBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind method returns a plain ViewDataBinding keyed by the layout ID, so the result
    // is cast to this type.
    return (ActivityPdfViewerBinding)bind(component, view, R.layout.activity_pdf_viewer);
  }
}
