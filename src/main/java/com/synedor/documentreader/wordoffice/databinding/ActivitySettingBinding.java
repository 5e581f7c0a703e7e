/*
 * Gives typed access to the child views of one layout whose root is a LinearLayout. Callers start
 * with an inflate overload, which builds the view tree and passes its root to bind. bind finds
 * each of the twenty-three required children by ID and hands them, with the root, to the private
 * constructor, so an instance exists only when every child was found. The settingToolbar child is
 * kept as a HomeToolbarBinding built from its view rather than as the view itself, and getRoot
 * returns the top of the tree to the caller.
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

public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, whose return type narrows View to LinearLayout
   * so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clLanguage;

  @NonNull
  public final ConstraintLayout clStorage;

  @NonNull
  public final ImageView ivFeedBack;

  @NonNull
  public final ImageView ivInvite;

  @NonNull
  public final ImageView ivLanguage;

  @NonNull
  public final ImageView ivPrivacy;

  @NonNull
  public final ImageView ivStorage;

  @NonNull
  public final LinearLayout llFeedBack;

  @NonNull
  public final LinearLayout llInviteFriend;

  @NonNull
  public final LinearLayout llPrivacy;

  /**
   * Holds the HomeToolbarBinding that bind builds from the toolbar view, not the toolbar view
   * itself.
   */
  @NonNull
  public final HomeToolbarBinding settingToolbar;

  @NonNull
  public final TextView tvFeedBack;

  @NonNull
  public final TextView tvGeneral;

  @NonNull
  public final TextView tvInvite;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvOther;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvSavePath;

  @NonNull
  public final TextView tvSavePathLocation;

  @NonNull
  public final TextView tvSelectLanguage;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final View viewFavorite;

  @NonNull
  public final View viewRecent;

  /**
   * Reached only from bind, after every argument has passed its null check, so each final field
   * holds a non-null reference for the life of the object.
   */
  private ActivitySettingBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clLanguage, @NonNull ConstraintLayout clStorage,
      @NonNull ImageView ivFeedBack, @NonNull ImageView ivInvite, @NonNull ImageView ivLanguage,
      @NonNull ImageView ivPrivacy, @NonNull ImageView ivStorage, @NonNull LinearLayout llFeedBack,
      @NonNull LinearLayout llInviteFriend, @NonNull LinearLayout llPrivacy,
      @NonNull HomeToolbarBinding settingToolbar, @NonNull TextView tvFeedBack,
      @NonNull TextView tvGeneral, @NonNull TextView tvInvite, @NonNull TextView tvLanguage,
      @NonNull TextView tvOther, @NonNull TextView tvPrivacy, @NonNull TextView tvSavePath,
      @NonNull TextView tvSavePathLocation, @NonNull TextView tvSelectLanguage,
      @NonNull TextView tvVersion, @NonNull View viewFavorite, @NonNull View viewRecent) {
    this.rootView = rootView;
    this.clLanguage = clLanguage;
    this.clStorage = clStorage;
    this.ivFeedBack = ivFeedBack;
    this.ivInvite = ivInvite;
    this.ivLanguage = ivLanguage;
    this.ivPrivacy = ivPrivacy;
    this.ivStorage = ivStorage;
    this.llFeedBack = llFeedBack;
    this.llInviteFriend = llInviteFriend;
    this.llPrivacy = llPrivacy;
    this.settingToolbar = settingToolbar;
    this.tvFeedBack = tvFeedBack;
    this.tvGeneral = tvGeneral;
    this.tvInvite = tvInvite;
    this.tvLanguage = tvLanguage;
    this.tvOther = tvOther;
    this.tvPrivacy = tvPrivacy;
    this.tvSavePath = tvSavePath;
    this.tvSavePathLocation = tvSavePathLocation;
    this.tvSelectLanguage = tvSelectLanguage;
    this.tvVersion = tvVersion;
    this.viewFavorite = viewFavorite;
    this.viewRecent = viewRecent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so layout
    // attributes on the root are not applied until a caller adds the returned view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params for
    // the root from parent, while adding the view is left to the check below.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    // If attachToParent is true, parent must be non-null or addView throws NullPointerException;
    // the view is added before bind runs, so if bind then throws, the root stays attached to
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported by ID.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call to the error path
    // at the end; id is reassigned before each lookup, so at a break it still holds the ID that
    // was not found.
    missingId: {
      id = R.id.clLanguage;
      // findChildViewById searches the descendants of rootView, and its result is assigned
      // straight to the declared widget type, so a view with this ID but of another class fails
      // here with ClassCastException.
      ConstraintLayout clLanguage = ViewBindings.findChildViewById(rootView, id);
      if (clLanguage == null) {
        break missingId;
      }

      id = R.id.clStorage;
      ConstraintLayout clStorage = ViewBindings.findChildViewById(rootView, id);
      if (clStorage == null) {
        break missingId;
      }

      id = R.id.ivFeedBack;
      ImageView ivFeedBack = ViewBindings.findChildViewById(rootView, id);
      if (ivFeedBack == null) {
        break missingId;
      }

      id = R.id.ivInvite;
      ImageView ivInvite = ViewBindings.findChildViewById(rootView, id);
      if (ivInvite == null) {
        break missingId;
      }

      id = R.id.ivLanguage;
      ImageView ivLanguage = ViewBindings.findChildViewById(rootView, id);
      if (ivLanguage == null) {
        break missingId;
      }

      id = R.id.ivPrivacy;
      ImageView ivPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacy == null) {
        break missingId;
      }

      id = R.id.ivStorage;
      ImageView ivStorage = ViewBindings.findChildViewById(rootView, id);
      if (ivStorage == null) {
        break missingId;
      }

      id = R.id.llFeedBack;
      LinearLayout llFeedBack = ViewBindings.findChildViewById(rootView, id);
      if (llFeedBack == null) {
        break missingId;
      }

      id = R.id.llInviteFriend;
      LinearLayout llInviteFriend = ViewBindings.findChildViewById(rootView, id);
      if (llInviteFriend == null) {
        break missingId;
      }

      id = R.id.llPrivacy;
      LinearLayout llPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacy == null) {
        break missingId;
      }

      id = R.id.settingToolbar;
      // Declared as a plain View because it is only handed to HomeToolbarBinding.bind below, never
      // stored.
      View settingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (settingToolbar == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind never receives null; anything it
      // throws leaves this method before the remaining lookups are made.
      HomeToolbarBinding binding_settingToolbar = HomeToolbarBinding.bind(settingToolbar);

      id = R.id.tvFeedBack;
      TextView tvFeedBack = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedBack == null) {
        break missingId;
      }

      id = R.id.tvGeneral;
      TextView tvGeneral = ViewBindings.findChildViewById(rootView, id);
      if (tvGeneral == null) {
        break missingId;
      }

      id = R.id.tvInvite;
      TextView tvInvite = ViewBindings.findChildViewById(rootView, id);
      if (tvInvite == null) {
        break missingId;
      }

      id = R.id.tvLanguage;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tvOther;
      TextView tvOther = ViewBindings.findChildViewById(rootView, id);
      if (tvOther == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvSavePath;
      TextView tvSavePath = ViewBindings.findChildViewById(rootView, id);
      if (tvSavePath == null) {
        break missingId;
      }

      id = R.id.tvSavePathLocation;
      TextView tvSavePathLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvSavePathLocation == null) {
        break missingId;
      }

      id = R.id.tvSelectLanguage;
      TextView tvSelectLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectLanguage == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.viewFavorite;
      View viewFavorite = ViewBindings.findChildViewById(rootView, id);
      if (viewFavorite == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are missing only the first is reported:
      // if tvVersion and viewRecent were both absent, id would still hold R.id.tvVersion at the
      // break and the message would end in id/tvVersion.
      id = R.id.viewRecent;
      View viewRecent = ViewBindings.findChildViewById(rootView, id);
      if (viewRecent == null) {
        break missingId;
      }

      // The cast assumes the root of the layout is a LinearLayout; any other root type throws
      // ClassCastException here, after all lookups have succeeded.
      return new ActivitySettingBinding((LinearLayout) rootView, clLanguage, clStorage, ivFeedBack,
          ivInvite, ivLanguage, ivPrivacy, ivStorage, llFeedBack, llInviteFriend, llPrivacy,
          binding_settingToolbar, tvFeedBack, tvGeneral, tvInvite, tvLanguage, tvOther, tvPrivacy,
          tvSavePath, tvSavePathLocation, tvSelectLanguage, tvVersion, viewFavorite, viewRecent);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full name, of
    // the form package:id/entry, so the thrown NullPointerException names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
