/*
 * Binds the rename_dialog layout, whose LinearLayout root contains two AppCompatButtons, an
 * EditText and a title TextView. inflate builds the tree and then bind finds each of the four
 * children by ID, in order. If a child is missing, bind throws a NullPointerException that names
 * it, so the layout must keep these IDs and view types.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class RenameDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnRenameCancel;

  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final EditText etName;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind is the only caller, and it calls only once all four children are found.
   */
  private RenameDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnRenameCancel, @NonNull AppCompatButton btnSave,
      @NonNull EditText etName, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnRenameCancel = btnRenameCancel;
    this.btnSave = btnSave;
    this.etName = etName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenameDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenameDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so that the parent only provides layout params;
    // attaching, if requested, happens through addView, which fails when parent is null.
    View root = inflater.inflate(R.layout.rename_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenameDialogBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, once a lookup returns null, the failure path below knows
    // which ID was missing.
    int id;
    missingId: {
      id = R.id.btnRenameCancel;
      // The first missing view wins: for example, if btnSave and etName are both absent, only
      // btnSave is reported because the loop breaks there.
      AppCompatButton btnRenameCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnRenameCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new RenameDialogBinding((LinearLayout) rootView, btnRenameCancel, btnSave, etName,
          tvTitle);
    }
    // Runs only after a break and turns the int ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
