/*
 * Holds typed references to the v4_paint_fragment layout under a RelativeLayout root: a
 * LinearLayout, seven CardViews color0 to color6, a RecyclerView and a SeekBar. Callers either
 * inflate a new tree or bind an existing one. bind fetches each view by id in field order and
 * either returns the filled holder or throws a NullPointerException naming the first absent id.
 * The constructor is private and only reached after every lookup succeeds, so all fields are
 * non-null on any instance.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class V4PaintFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomSheet;

  /**
   * The seven CardViews are separate fields, not an array, so code that iterates over them must
   * list color0 to color6 itself.
   */
  @NonNull
  public final CardView color0;

  @NonNull
  public final CardView color1;

  @NonNull
  public final CardView color2;

  @NonNull
  public final CardView color3;

  @NonNull
  public final CardView color4;

  @NonNull
  public final CardView color5;

  @NonNull
  public final CardView color6;

  @NonNull
  public final RecyclerView rvFont;

  @NonNull
  public final SeekBar sizeSeekbar;

  private V4PaintFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull CardView color0, @NonNull CardView color1,
      @NonNull CardView color2, @NonNull CardView color3, @NonNull CardView color4,
      @NonNull CardView color5, @NonNull CardView color6, @NonNull RecyclerView rvFont,
      @NonNull SeekBar sizeSeekbar) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.color0 = color0;
    this.color1 = color1;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.color5 = color5;
    this.color6 = color6;
    this.rvFont = rvFont;
    this.sizeSeekbar = sizeSeekbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static V4PaintFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static V4PaintFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater and calling addView separately means parent only affects
    // layout parameters. Asking to attach with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.v4_paint_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static V4PaintFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A break leaves this block with id set to the failed lookup. For example, if color_3 is
    // absent, color_0 to color_2 have been found, color_4 onward are never searched, and the
    // message names color_3.
    missingId: {
      id = R.id.bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.color_0;
      CardView color0 = ViewBindings.findChildViewById(rootView, id);
      if (color0 == null) {
        break missingId;
      }

      id = R.id.color_1;
      CardView color1 = ViewBindings.findChildViewById(rootView, id);
      if (color1 == null) {
        break missingId;
      }

      id = R.id.color_2;
      CardView color2 = ViewBindings.findChildViewById(rootView, id);
      if (color2 == null) {
        break missingId;
      }

      id = R.id.color_3;
      CardView color3 = ViewBindings.findChildViewById(rootView, id);
      if (color3 == null) {
        break missingId;
      }

      id = R.id.color_4;
      CardView color4 = ViewBindings.findChildViewById(rootView, id);
      if (color4 == null) {
        break missingId;
      }

      id = R.id.color_5;
      CardView color5 = ViewBindings.findChildViewById(rootView, id);
      if (color5 == null) {
        break missingId;
      }

      id = R.id.color_6;
      CardView color6 = ViewBindings.findChildViewById(rootView, id);
      if (color6 == null) {
        break missingId;
      }

      id = R.id.rv_font;
      RecyclerView rvFont = ViewBindings.findChildViewById(rootView, id);
      if (rvFont == null) {
        break missingId;
      }

      id = R.id.size_seekbar;
      SeekBar sizeSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (sizeSeekbar == null) {
        break missingId;
      }

      // The RelativeLayout cast waits until every lookup has passed, so a wrong root type shows up
      // as ClassCastException, not as a missing view.
      return new V4PaintFragmentBinding((RelativeLayout) rootView, bottomSheet, color0, color1,
          color2, color3, color4, color5, color6, rvFont, sizeSeekbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
