/*
 * Binds the fragment_convert_success layout, a RelativeLayout that holds four TextViews: close,
 * open, tvFilename and tvSuccess. Either inflate overload creates the tree and passes it to bind.
 * bind looks up close, open, tv_filename and tv_success in that order and returns the holder only
 * when all four are found.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class FragmentConvertSuccessBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView close;

  @NonNull
  public final TextView open;

  /**
   * Field names are camel case while some layout ids use underscores; for example, tv_filename
   * maps to tvFilename.
   */
  @NonNull
  public final TextView tvFilename;

  @NonNull
  public final TextView tvSuccess;

  private FragmentConvertSuccessBinding(@NonNull RelativeLayout rootView, @NonNull TextView close,
      @NonNull TextView open, @NonNull TextView tvFilename, @NonNull TextView tvSuccess) {
    this.rootView = rootView;
    this.close = close;
    this.open = open;
    this.tvFilename = tvFilename;
    this.tvSuccess = tvSuccess;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConvertSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached view with no parent layout params, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConvertSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_convert_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConvertSuccessBinding bind(@NonNull View rootView) {
    // id holds the view id being looked up, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.close;
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.open;
      TextView open = ViewBindings.findChildViewById(rootView, id);
      if (open == null) {
        break missingId;
      }

      id = R.id.tv_filename;
      TextView tvFilename = ViewBindings.findChildViewById(rootView, id);
      if (tvFilename == null) {
        break missingId;
      }

      id = R.id.tv_success;
      TextView tvSuccess = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccess == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all lookups succeed, so a missing child is
      // reported before a wrong root type.
      return new FragmentConvertSuccessBinding((RelativeLayout) rootView, close, open, tvFilename,
          tvSuccess);
    }
    // id still holds the last id tried, which is the one that came back null; for example, it is
    // tv_success when the first three were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
