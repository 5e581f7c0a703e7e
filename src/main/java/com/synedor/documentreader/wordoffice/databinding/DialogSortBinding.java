/*
 * Binds the dialog_sort layout to typed fields: a LinearLayout root, two AppCompatButtons, two
 * RadioGroups, six RadioButtons, a TextView and a plain View. The inflate overloads inflate that
 * layout and hand its root to bind. bind looks up the 12 children in a fixed order and throws with
 * the resource name of the first one absent. When every child is found, bind returns a binding
 * whose fields never change.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class DialogSortBinding implements ViewBinding {
  /**
   * Typed as LinearLayout. bind casts the given view to this class, so a root of another class
   * fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound as the concrete AppCompatButton class, so the view with this id must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatButton btnDone;

  @NonNull
  public final AppCompatButton btnSortCancel;

  /**
   * The binding stores the two groups and the six buttons as separate fields. It records no link
   * between a group and its buttons.
   */
  @NonNull
  public final RadioGroup radioGroup1;

  @NonNull
  public final RadioGroup radioGroup2;

  @NonNull
  public final RadioButton rbAscending;

  @NonNull
  public final RadioButton rbDate;

  @NonNull
  public final RadioButton rbDescending;

  @NonNull
  public final RadioButton rbSize;

  @NonNull
  public final RadioButton rbTitle;

  @NonNull
  public final RadioButton rbType;

  @NonNull
  public final TextView tvSort;

  @NonNull
  public final View viewSort;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private DialogSortBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnDone,
      @NonNull AppCompatButton btnSortCancel, @NonNull RadioGroup radioGroup1,
      @NonNull RadioGroup radioGroup2, @NonNull RadioButton rbAscending,
      @NonNull RadioButton rbDate, @NonNull RadioButton rbDescending, @NonNull RadioButton rbSize,
      @NonNull RadioButton rbTitle, @NonNull RadioButton rbType, @NonNull TextView tvSort,
      @NonNull View viewSort) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.btnSortCancel = btnSortCancel;
    this.radioGroup1 = radioGroup1;
    this.radioGroup2 = radioGroup2;
    this.rbAscending = rbAscending;
    this.rbDate = rbDate;
    this.rbDescending = rbDescending;
    this.rbSize = rbSize;
    this.rbTitle = rbTitle;
    this.rbType = rbType;
    this.tvSort = tvSort;
    this.viewSort = viewSort;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The caller gets a detached root with no layout
   * params from a container.
   */
  @NonNull
  public static DialogSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached. parent only supplies layout params for the root, and attaching is
    // done by the addView below.
    View root = inflater.inflate(R.layout.dialog_sort, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSortBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing child view.
    int id;
    // A break jumps past this block with id still set to the lookup that failed, and the code
    // after the block reports it.
    missingId: {
      id = R.id.btnDone;
      // The generic lookup result is cast on assignment. A view with this id but of another class
      // throws ClassCastException rather than breaking out.
      AppCompatButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnSortCancel;
      AppCompatButton btnSortCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSortCancel == null) {
        break missingId;
      }

      id = R.id.radioGroup1;
      RadioGroup radioGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup1 == null) {
        break missingId;
      }

      id = R.id.radioGroup2;
      RadioGroup radioGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup2 == null) {
        break missingId;
      }

      id = R.id.rbAscending;
      RadioButton rbAscending = ViewBindings.findChildViewById(rootView, id);
      if (rbAscending == null) {
        break missingId;
      }

      id = R.id.rbDate;
      RadioButton rbDate = ViewBindings.findChildViewById(rootView, id);
      if (rbDate == null) {
        break missingId;
      }

      id = R.id.rbDescending;
      RadioButton rbDescending = ViewBindings.findChildViewById(rootView, id);
      if (rbDescending == null) {
        break missingId;
      }

      id = R.id.rbSize;
      RadioButton rbSize = ViewBindings.findChildViewById(rootView, id);
      if (rbSize == null) {
        break missingId;
      }

      // For example, if rbSize is found but rbTitle is not, id is R.id.rbTitle at the break, and
      // rbType, tvSort and viewSort are never looked up.
      id = R.id.rbTitle;
      RadioButton rbTitle = ViewBindings.findChildViewById(rootView, id);
      if (rbTitle == null) {
        break missingId;
      }

      id = R.id.rbType;
      RadioButton rbType = ViewBindings.findChildViewById(rootView, id);
      if (rbType == null) {
        break missingId;
      }

      id = R.id.tvSort;
      TextView tvSort = ViewBindings.findChildViewById(rootView, id);
      if (tvSort == null) {
        break missingId;
      }

      // viewSort is typed as plain View, so any view class with this id passes.
      id = R.id.viewSort;
      View viewSort = ViewBindings.findChildViewById(rootView, id);
      if (viewSort == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all 12 lookups succeed. A root of the
      // wrong class is therefore reported only when every child exists.
      return new DialogSortBinding((LinearLayout) rootView, btnDone, btnSortCancel, radioGroup1,
          radioGroup2, rbAscending, rbDate, rbDescending, rbSize, rbTitle, rbType, tvSort,
          viewSort);
    }
    // Converts the failing id to its package:type/entry resource name, so the message names the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
