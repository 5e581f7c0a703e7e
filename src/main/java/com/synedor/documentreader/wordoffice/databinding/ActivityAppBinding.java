/*
 * Binding base type for the activity_app layout: it exposes final fields for the layout's views.
 * Its static inflate and bind methods delegate to ViewDataBinding, which builds the concrete
 * binding and fills these fields through the protected constructor. The overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent() to the deprecated overloads that
 * take one.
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
import com.google.android.material.appbar.AppBarLayout;

/**
 * Abstract, so callers get instances only through inflate or bind; each field is assigned once in
 * the constructor and never changes afterwards.
 */
public abstract class ActivityAppBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout banner;

  @NonNull
  public final LinearLayout bannerRoot;

  @NonNull
  public final Button bntNext;

  @NonNull
  public final Button bntPre;

  @NonNull
  public final Button bntSwipeMode;

  /**
   * Typed as the app's own BoxedVertical view, so its methods are callable without a cast.
   */
  @NonNull
  public final BoxedVertical boxedVertical;

  @NonNull
  public final LinearLayout btnExportPDF;

  @NonNull
  public final LinearLayout btnGoToPage;

  @NonNull
  public final LinearLayout btnModeOfText;

  @NonNull
  public final ImageButton cancelSearch;

  /**
   * divider and divider2 are plain View references; only View methods are available on them.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final CardView flBoxedVertical;

  @NonNull
  public final ImageView img;

  @NonNull
  public final ImageView imgBackSearch;

  @NonNull
  public final ImageView imgBookmark;

  @NonNull
  public final ImageView imgDarkMode;

  @NonNull
  public final ImageView imgExportPdf;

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
  public final LinearLayout lnlMain;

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

  /**
   * rdtSearch and searchText are two separate EditText fields; code that reads search input must
   * pick the right one.
   */
  @NonNull
  public final EditText rdtSearch;

  @NonNull
  public final RelativeLayout rllBrightness;

  @NonNull
  public final RelativeLayout rllMain;

  @NonNull
  public final RelativeLayout rllPreview;

  @NonNull
  public final RelativeLayout rllSearch;

  @NonNull
  public final RelativeLayout rllSearchResult;

  @NonNull
  public final ImageView searchBack;

  @NonNull
  public final ImageView searchForward;

  @NonNull
  public final EditText searchText;

  /**
   * Typed as a RelativeLayout, so only RelativeLayout methods are reachable through this field.
   */
  @NonNull
  public final RelativeLayout swiperefresh;

  /**
   * This is the AndroidX appcompat Toolbar, not the platform android.widget.Toolbar, which matters
   * when passing it to setSupportActionBar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitleEdit;

  @NonNull
  public final TextView tvAutoScroll;

  @NonNull
  public final TextView tvJump;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvTextMode;

  @NonNull
  public final View viewD;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track. A subclass must
   * pass the views in this exact parameter order: several share a type, so a swap would still
   * compile.
   */
  protected ActivityAppBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout banner, LinearLayout bannerRoot, Button bntNext, Button bntPre, Button bntSwipeMode,
      BoxedVertical boxedVertical, LinearLayout btnExportPDF, LinearLayout btnGoToPage,
      LinearLayout btnModeOfText, ImageButton cancelSearch, View divider, View divider2,
      CardView flBoxedVertical, ImageView img, ImageView imgBackSearch, ImageView imgBookmark,
      ImageView imgDarkMode, ImageView imgExportPdf, ImageView imgIconBack, ImageView imgJump,
      ImageView imgMenu, ImageView imgPrint, ImageView imgRotate, ImageView imgSearch,
      ImageView imgShare, ImageView imgTextMode, LinearLayout lnlMain, LinearLayout lnlNextPre,
      LinearLayout lnlShare, LinearLayout lnlTool, LinearLayout lnlToolbar, AppBarLayout mainAppbar,
      EditText rdtSearch, RelativeLayout rllBrightness, RelativeLayout rllMain,
      RelativeLayout rllPreview, RelativeLayout rllSearch, RelativeLayout rllSearchResult,
      ImageView searchBack, ImageView searchForward, EditText searchText, RelativeLayout swiperefresh,
      Toolbar toolbar, TextView toolbarTitleEdit, TextView tvAutoScroll, TextView tvJump,
      TextView tvShare, TextView tvTextMode, View viewD) {
    // super must run first; it records the root view and the tracked-field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.banner = banner;
    this.bannerRoot = bannerRoot;
    this.bntNext = bntNext;
    this.bntPre = bntPre;
    this.bntSwipeMode = bntSwipeMode;
    this.boxedVertical = boxedVertical;
    this.btnExportPDF = btnExportPDF;
    this.btnGoToPage = btnGoToPage;
    this.btnModeOfText = btnModeOfText;
    this.cancelSearch = cancelSearch;
    this.divider = divider;
    this.divider2 = divider2;
    this.flBoxedVertical = flBoxedVertical;
    this.img = img;
    this.imgBackSearch = imgBackSearch;
    this.imgBookmark = imgBookmark;
    this.imgDarkMode = imgDarkMode;
    this.imgExportPdf = imgExportPdf;
    this.imgIconBack = imgIconBack;
    this.imgJump = imgJump;
    this.imgMenu = imgMenu;
    this.imgPrint = imgPrint;
    this.imgRotate = imgRotate;
    this.imgSearch = imgSearch;
    this.imgShare = imgShare;
    this.imgTextMode = imgTextMode;
    this.lnlMain = lnlMain;
    this.lnlNextPre = lnlNextPre;
    this.lnlShare = lnlShare;
    this.lnlTool = lnlTool;
    this.lnlToolbar = lnlToolbar;
    this.mainAppbar = mainAppbar;
    this.rdtSearch = rdtSearch;
    this.rllBrightness = rllBrightness;
    this.rllMain = rllMain;
    this.rllPreview = rllPreview;
    this.rllSearch = rllSearch;
    this.rllSearchResult = rllSearchResult;
    this.searchBack = searchBack;
    this.searchForward = searchForward;
    this.searchText = searchText;
    this.swiperefresh = swiperefresh;
    this.toolbar = toolbar;
    this.toolbarTitleEdit = toolbarTitleEdit;
    this.tvAutoScroll = tvAutoScroll;
    this.tvJump = tvJump;
    this.tvShare = tvShare;
    this.tvTextMode = tvTextMode;
    this.viewD = viewD;
  }

  /**
   * With attachToRoot true the inflated tree is added to root; with false, root only supplies
   * layout parameters and the caller adds the view itself.
   */
  @NonNull
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_app, root, attachToRoot, comp)
   */
  @NonNull
  @Deprecated
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_app and returns the binding created for it, cast
    // to this type.
    return ViewDataBinding.<ActivityAppBinding>inflateInternal(inflater, R.layout.activity_app, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root view is detached and has no parent layout
   * parameters.
   */
  @NonNull
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_app, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the caller must add getRoot() to a hierarchy itself.
    return ViewDataBinding.<ActivityAppBinding>inflateInternal(inflater, R.layout.activity_app, null, false, component);
  }

  /**
   * For a view already inflated from activity_app, e.g. one set through setContentView.
   */
  public static ActivityAppBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivityAppBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets ViewDataBinding pick the matching binding class; the cast assumes the
    // view came from activity_app.
    return (ActivityAppBinding)bind(component, view, R.layout.activity_app);
  }
}
