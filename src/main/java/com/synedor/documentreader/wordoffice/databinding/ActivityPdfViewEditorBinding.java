/*
 * Declares typed fields for every id-bearing view in activity_pdf_view_editor on top of the
 * data-binding base class. The class is abstract: the static inflate and bind methods go through
 * ViewDataBinding, which picks the concrete subclass for this layout and returns it cast to this
 * type. Subclasses pass the located views to the constructor, which only stores them. The
 * toolbar_tools include arrives already wrapped as a PdfToolsBinding. The overloads without a
 * component argument fill in DataBindingUtil's default component, so a custom component enters
 * only through the deprecated overloads.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.synedor.documentreader.wordoffice.R;
import com.briteto.widgets.CustomVerticalMovableView;

public abstract class ActivityPdfViewEditorBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout banner;

  @NonNull
  public final View border;

  @NonNull
  public final ImageButton cancelSearch;

  @NonNull
  public final ConstraintLayout cslMain;

  @NonNull
  public final View divider2;

  @NonNull
  public final FrameLayout fBanner;

  @NonNull
  public final CardView fabEdit;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ImageView imgAcceptAnnot;

  /**
   * Typed as TextView, unlike the other img accept and close controls, which are ImageViews, so
   * callers must treat it as a text view.
   */
  @NonNull
  public final TextView imgAcceptDelete;

  @NonNull
  public final ImageView imgAcceptDraw;

  @NonNull
  public final ImageView imgCloseAnnot;

  @NonNull
  public final ImageView imgCloseDelete;

  @NonNull
  public final ImageView imgCloseDraw;

  @NonNull
  public final ImageView imgCloseEdit;

  @NonNull
  public final ImageView imgCloseReflow;

  @NonNull
  public final ImageView imgConvertDocx;

  @NonNull
  public final ImageView imgDarkMode;

  @NonNull
  public final ImageView imgIconBack;

  @NonNull
  public final ImageView imgIconMore;

  @NonNull
  public final ImageView imgRedo;

  @NonNull
  public final ImageView imgReflow;

  @NonNull
  public final ImageView imgSearch;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final ImageView imgUndo;

  /**
   * Custom view type from the com.briteto.widgets package, taken from slot 31 of the bindings array.
   */
  @NonNull
  public final CustomVerticalMovableView movableView;

  @NonNull
  public final MuPDFReaderView muPdfMupdfreaderview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rcvPreview;

  @NonNull
  public final RecyclerView reflowRcv;

  @NonNull
  public final RelativeLayout rlReflow;

  @NonNull
  public final RelativeLayout rllPreview;

  @NonNull
  public final RelativeLayout savingView;

  @NonNull
  public final ImageButton searchBack;

  @NonNull
  public final ImageButton searchForward;

  @NonNull
  public final EditText searchText;

  @NonNull
  public final ViewAnimator switcher;

  /**
   * Holds the binding object for the included tools layout, not the view itself, so the include's
   * own views are reached through its fields.
   */
  @NonNull
  public final PdfToolsBinding toolbarTools;

  @NonNull
  public final TextView tvPageCount;

  @NonNull
  public final TextView tvSaveEdit;

  /**
   * _localFieldCount tells the base class how many observable fields to track; the one subclass
   * shown passes 0.
   */
  public ActivityPdfViewEditorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout banner, View border, ImageButton cancelSearch, ConstraintLayout cslMain,
      View divider2, FrameLayout fBanner, CardView fabEdit, RelativeLayout header,
      ImageView imgAcceptAnnot, TextView imgAcceptDelete, ImageView imgAcceptDraw,
      ImageView imgCloseAnnot, ImageView imgCloseDelete, ImageView imgCloseDraw,
      ImageView imgCloseEdit, ImageView imgCloseReflow, ImageView imgConvertDocx,
      ImageView imgDarkMode, ImageView imgIconBack, ImageView imgIconMore, ImageView imgRedo,
      ImageView imgReflow, ImageView imgSearch, ImageView imgShare, ImageView imgUndo,
      CustomVerticalMovableView movableView, MuPDFReaderView muPdfMupdfreaderview,
      ProgressBar progressBar, RecyclerView rcvPreview, RecyclerView reflowRcv,
      RelativeLayout rlReflow, RelativeLayout rllPreview, RelativeLayout savingView,
      ImageButton searchBack, ImageButton searchForward, EditText searchText, ViewAnimator switcher,
      PdfToolsBinding toolbarTools, TextView tvPageCount, TextView tvSaveEdit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.banner = banner;
    this.border = border;
    this.cancelSearch = cancelSearch;
    this.cslMain = cslMain;
    this.divider2 = divider2;
    this.fBanner = fBanner;
    this.fabEdit = fabEdit;
    this.header = header;
    this.imgAcceptAnnot = imgAcceptAnnot;
    this.imgAcceptDelete = imgAcceptDelete;
    this.imgAcceptDraw = imgAcceptDraw;
    this.imgCloseAnnot = imgCloseAnnot;
    this.imgCloseDelete = imgCloseDelete;
    this.imgCloseDraw = imgCloseDraw;
    this.imgCloseEdit = imgCloseEdit;
    this.imgCloseReflow = imgCloseReflow;
    this.imgConvertDocx = imgConvertDocx;
    this.imgDarkMode = imgDarkMode;
    this.imgIconBack = imgIconBack;
    this.imgIconMore = imgIconMore;
    this.imgRedo = imgRedo;
    this.imgReflow = imgReflow;
    this.imgSearch = imgSearch;
    this.imgShare = imgShare;
    this.imgUndo = imgUndo;
    this.movableView = movableView;
    this.muPdfMupdfreaderview = muPdfMupdfreaderview;
    this.progressBar = progressBar;
    this.rcvPreview = rcvPreview;
    this.reflowRcv = reflowRcv;
    this.rlReflow = rlReflow;
    this.rllPreview = rllPreview;
    this.savingView = savingView;
    this.searchBack = searchBack;
    this.searchForward = searchForward;
    this.searchText = searchText;
    this.switcher = switcher;
    this.toolbarTools = toolbarTools;
    this.tvPageCount = tvPageCount;
    this.tvSaveEdit = tvSaveEdit;
  }

  @NonNull
  public static ActivityPdfViewEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with DataBindingUtil's app-wide default component, so callers never have to pass
    // one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPdfViewEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false keep the returned tree unattached. inflateInternal resolves the
    // concrete binding class from the layout id.
    return ViewDataBinding.<ActivityPdfViewEditorBinding>inflateInternal(inflater, R.layout.activity_pdf_view_editor, null, false, component);
  }

  @NonNull
  public static ActivityPdfViewEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component, the same way the single-argument overload does.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPdfViewEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the plain view-binding classes, attaching is left to inflateInternal, which receives
    // root and attachToRoot as given.
    return ViewDataBinding.<ActivityPdfViewEditorBinding>inflateInternal(inflater, R.layout.activity_pdf_view_editor, root, attachToRoot, component);
  }

  public static ActivityPdfViewEditorBinding bind(@NonNull View view) {
    // Binds an existing view with the default component instead of inflating a new tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPdfViewEditorBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind method looks up the concrete class registered for this layout id. The cast
    // holds because that class extends this one.
    return (ActivityPdfViewEditorBinding)bind(component, view, R.layout.activity_pdf_view_editor);
  }
}
