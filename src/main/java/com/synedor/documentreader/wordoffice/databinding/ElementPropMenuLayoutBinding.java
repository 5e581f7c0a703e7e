/*
 * Connects the element_prop_menu_layout layout to code. inflate creates the views, and bind
 * collects a delete ImageButton and a rotate ImageButton from beneath the root, keeping the root
 * as both rootView and menuLayout. Lookups run in a fixed order, and the first one that returns
 * null ends the search with a NullPointerException naming that view's resource.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ElementPropMenuLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton delButton;

  @NonNull
  public final ConstraintLayout menuLayout;

  @NonNull
  public final ImageButton rotateButton;

  private ElementPropMenuLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton delButton, @NonNull ConstraintLayout menuLayout,
      @NonNull ImageButton rotateButton) {
    this.rootView = rootView;
    this.delButton = delButton;
    this.menuLayout = menuLayout;
    this.rotateButton = rotateButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElementPropMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElementPropMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.element_prop_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElementPropMenuLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.delButton;
      ImageButton delButton = ViewBindings.findChildViewById(rootView, id);
      if (delButton == null) {
        break missingId;
      }

      // menuLayout is the root cast to ConstraintLayout, so it cannot be missing. The cast throws
      // ClassCastException if the layout's root has another type.
      ConstraintLayout menuLayout = (ConstraintLayout) rootView;

      id = R.id.rotateButton;
      ImageButton rotateButton = ViewBindings.findChildViewById(rootView, id);
      if (rotateButton == null) {
        break missingId;
      }

      return new ElementPropMenuLayoutBinding((ConstraintLayout) rootView, delButton, menuLayout,
          rotateButton);
    }
    // getResourceName turns the numeric id into its full resource name. For example, a missing
    // rotate button leaves id at R.id.rotateButton, and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
