/*
 * Binds the password_dialog_mj layout's password EditText and a Material checkbox to typed fields
 * under a LinearLayout root. inflate builds the layout and delegates to bind. bind finds both
 * children in order and constructs the binding only when both exist; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class PasswordDialogMjBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final MaterialCheckBox savePassword;

  private PasswordDialogMjBinding(@NonNull LinearLayout rootView, @NonNull EditText passwordInput,
      @NonNull MaterialCheckBox savePassword) {
    this.rootView = rootView;
    this.passwordInput = passwordInput;
    this.savePassword = savePassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordDialogMjBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordDialogMjBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the LinearLayout root for bind. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.password_dialog_mj, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordDialogMjBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.savePassword;
      // A view under this id that is not a MaterialCheckBox throws ClassCastException here instead
      // of being reported as missing.
      MaterialCheckBox savePassword = ViewBindings.findChildViewById(rootView, id);
      if (savePassword == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new PasswordDialogMjBinding((LinearLayout) rootView, passwordInput, savePassword);
    }
    // Example: if passwordInput is absent, id holds R.id.passwordInput and savePassword is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
