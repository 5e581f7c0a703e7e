/*
 * Binds the toolbar_common layout: a LinearLayout root holding a back ImageView and two TextViews.
 * inflate builds the tree and then bind takes the root itself as clCommon and looks up the three
 * children by ID, in order. A missing child ends binding with a NullPointerException that names
 * its ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ToolbarCommonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root itself, not to a child, so it is identical to rootView.
   */
  @NonNull
  public final LinearLayout clCommon;

  @NonNull
  public final TextView ivIcon;

  @NonNull
  public final ImageView ivLangBack;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; it runs only after bind has found every child view.
   */
  private ToolbarCommonBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout clCommon,
      @NonNull TextView ivIcon, @NonNull ImageView ivLangBack, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clCommon = clCommon;
    this.ivIcon = ivIcon;
    this.ivLangBack = ivLangBack;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; when requested, the root is attached by addView, which
    // throws NullPointerException for a null parent.
    View root = inflater.inflate(R.layout.toolbar_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarCommonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any ID is assigned, which is fine because no break can happen before
      // the first lookup; a non-LinearLayout root throws ClassCastException.
      LinearLayout clCommon = (LinearLayout) rootView;

      id = R.id.ivIcon;
      // The view with this ID must be a TextView or a subclass, since the result is cast on
      // assignment.
      TextView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ivLangBack;
      ImageView ivLangBack = ViewBindings.findChildViewById(rootView, id);
      if (ivLangBack == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ToolbarCommonBinding((LinearLayout) rootView, clCommon, ivIcon, ivLangBack,
          tvTitle);
    }
    // id holds the ID of whichever lookup failed first; it is turned into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
