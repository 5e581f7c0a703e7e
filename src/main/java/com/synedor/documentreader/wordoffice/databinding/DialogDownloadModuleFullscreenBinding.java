/*
 * Binds the dialog_download_module_fullscreen layout, whose root is a ConstraintLayout, into
 * eighteen final typed fields that mix AppCompat, Material, Lottie and platform view classes.
 * inflate creates the tree and passes it to bind, and bind resolves every child by ID in a fixed
 * order before the private constructor stores them. The first ID that cannot be found ends the
 * search with a NullPointerException naming it. Instances are immutable once built, and getRoot
 * returns the root so the whole screen can be set as a dialog or window content from this one
 * object.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class DialogDownloadModuleFullscreenBinding implements ViewBinding {
  /**
   * Distinct from ctNormal: here the nested ConstraintLayout is a child found by ID, not the root
   * itself.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout ctNormal;

  /**
   * Each field's declared class must match the widget the layout inflates for that ID, because
   * bind assigns the lookup result straight to this type and a mismatch throws ClassCastException.
   */
  @NonNull
  public final ShapeableImageView icApp;

  @NonNull
  public final AppCompatImageView imgGooglePlay;

  @NonNull
  public final AppCompatImageView ivClose;

  /**
   * LinearLayoutCompat does not extend LinearLayout, so this field and progressContainer cannot
   * swap widget types in the layout without breaking the casts in bind.
   */
  @NonNull
  public final LinearLayoutCompat llInProgress;

  @NonNull
  public final LinearLayoutCompat llInsalled;

  @NonNull
  public final LottieAnimationView lottieAnimation;

  @NonNull
  public final LottieAnimationView lottieAnimationDone;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvDone;

  @NonNull
  public final AppCompatTextView tvDownload;

  @NonNull
  public final AppCompatTextView tvDownloadInfo;

  @NonNull
  public final AppCompatTextView tvDownloadSize;

  @NonNull
  public final AppCompatTextView tvProgress;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvVerified;

  /**
   * Private so that a binding exists only after bind has located all eighteen children; arguments
   * are stored as given.
   */
  private DialogDownloadModuleFullscreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ctNormal, @NonNull ShapeableImageView icApp,
      @NonNull AppCompatImageView imgGooglePlay, @NonNull AppCompatImageView ivClose,
      @NonNull LinearLayoutCompat llInProgress, @NonNull LinearLayoutCompat llInsalled,
      @NonNull LottieAnimationView lottieAnimation, @NonNull LottieAnimationView lottieAnimationDone,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout progressContainer,
      @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvDone,
      @NonNull AppCompatTextView tvDownload, @NonNull AppCompatTextView tvDownloadInfo,
      @NonNull AppCompatTextView tvDownloadSize, @NonNull AppCompatTextView tvProgress,
      @NonNull AppCompatTextView tvTitle, @NonNull AppCompatTextView tvVerified) {
    this.rootView = rootView;
    this.ctNormal = ctNormal;
    this.icApp = icApp;
    this.imgGooglePlay = imgGooglePlay;
    this.ivClose = ivClose;
    this.llInProgress = llInProgress;
    this.llInsalled = llInsalled;
    this.lottieAnimation = lottieAnimation;
    this.lottieAnimationDone = lottieAnimationDone;
    this.progressBar = progressBar;
    this.progressContainer = progressContainer;
    this.tvDescription = tvDescription;
    this.tvDone = tvDone;
    this.tvDownload = tvDownload;
    this.tvDownloadInfo = tvDownloadInfo;
    this.tvDownloadSize = tvDownloadSize;
    this.tvProgress = tvProgress;
    this.tvTitle = tvTitle;
    this.tvVerified = tvVerified;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root's layout_* attributes are not applied against a container, and the
   * caller must attach the returned root itself.
   */
  @NonNull
  public static DialogDownloadModuleFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadModuleFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root, then attaches it
    // manually; attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_download_module_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is already attached when bind runs, so a missing ID throws after it has been added
    // to the parent.
    return bind(root);
  }

  @NonNull
  public static DialogDownloadModuleFullscreenBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it identifies the missing view.
    int id;
    // Falling out of this block means a lookup returned null; reaching the return means all
    // eighteen succeeded.
    missingId: {
      id = R.id.ctNormal;
      // findChildViewById searches beneath rootView and returns null when nothing there carries
      // the ID, which triggers the break.
      ConstraintLayout ctNormal = ViewBindings.findChildViewById(rootView, id);
      if (ctNormal == null) {
        break missingId;
      }

      id = R.id.icApp;
      ShapeableImageView icApp = ViewBindings.findChildViewById(rootView, id);
      if (icApp == null) {
        break missingId;
      }

      id = R.id.imgGooglePlay;
      AppCompatImageView imgGooglePlay = ViewBindings.findChildViewById(rootView, id);
      if (imgGooglePlay == null) {
        break missingId;
      }

      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.llInProgress;
      LinearLayoutCompat llInProgress = ViewBindings.findChildViewById(rootView, id);
      if (llInProgress == null) {
        break missingId;
      }

      id = R.id.llInsalled;
      LinearLayoutCompat llInsalled = ViewBindings.findChildViewById(rootView, id);
      if (llInsalled == null) {
        break missingId;
      }

      // Both Lottie views are required, so removing either from the layout makes bind throw even
      // if the other is present.
      id = R.id.lottieAnimation;
      LottieAnimationView lottieAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimation == null) {
        break missingId;
      }

      id = R.id.lottieAnimationDone;
      LottieAnimationView lottieAnimationDone = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationDone == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvDone;
      AppCompatTextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tvDownload;
      AppCompatTextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tvDownloadInfo;
      AppCompatTextView tvDownloadInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadInfo == null) {
        break missingId;
      }

      id = R.id.tvDownloadSize;
      AppCompatTextView tvDownloadSize = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadSize == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      AppCompatTextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVerified;
      AppCompatTextView tvVerified = ViewBindings.findChildViewById(rootView, id);
      if (tvVerified == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups, so a non-ConstraintLayout root passes every
      // ID check before failing with ClassCastException.
      return new DialogDownloadModuleFullscreenBinding((ConstraintLayout) rootView, ctNormal, icApp,
          imgGooglePlay, ivClose, llInProgress, llInsalled, lottieAnimation, lottieAnimationDone,
          progressBar, progressContainer, tvDescription, tvDone, tvDownload, tvDownloadInfo,
          tvDownloadSize, tvProgress, tvTitle, tvVerified);
    }
    // Only the first missing ID is reported: if llInProgress were absent, later views such as
    // tvVerified are never checked. getResourceName throws Resources.NotFoundException when the ID
    // is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
