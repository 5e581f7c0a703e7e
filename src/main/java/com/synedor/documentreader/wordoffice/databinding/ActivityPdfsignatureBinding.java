/*
 * Inflates or wraps the activity_pdfsignature layout and exposes each required child view as a
 * public final field with the type the layout is expected to hold. Both inflate overloads end in
 * bind, which looks up every id under the root and either builds the binding or throws, naming the
 * first view it could not find. The root is a RelativeLayout that getRoot returns and that is also
 * stored as main. All fields are set once in the private constructor, so a binding stays tied to
 * the one view tree it was built from.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.widgets.VerticalSeekBar;
import com.welvelin.draw.DrawView;

public final class ActivityPdfsignatureBinding implements ViewBinding {
  /**
   * Same object as main; getRoot returns it to satisfy the ViewBinding contract.
   */
  @NonNull
  private final RelativeLayout rootView;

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
  public final DrawView drawView;

  @NonNull
  public final FrameLayout frameDraw;

  @NonNull
  public final ImageView imgCloseEdit;

  @NonNull
  public final ImageView imgRedo;

  @NonNull
  public final ImageView imgUndo;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final RelativeLayout rlHeader;

  @NonNull
  public final TextView signHere;

  @NonNull
  public final TextView tvSaveEdit;

  @NonNull
  public final VerticalSeekBar verticalSeekbar;

  private ActivityPdfsignatureBinding(@NonNull RelativeLayout rootView, @NonNull CardView color1,
      @NonNull CardView color2, @NonNull CardView color3, @NonNull CardView color4,
      @NonNull CardView color5, @NonNull CardView color6, @NonNull DrawView drawView,
      @NonNull FrameLayout frameDraw, @NonNull ImageView imgCloseEdit, @NonNull ImageView imgRedo,
      @NonNull ImageView imgUndo, @NonNull RelativeLayout main, @NonNull RelativeLayout rlHeader,
      @NonNull TextView signHere, @NonNull TextView tvSaveEdit,
      @NonNull VerticalSeekBar verticalSeekbar) {
    this.rootView = rootView;
    this.color1 = color1;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.color5 = color5;
    this.color6 = color6;
    this.drawView = drawView;
    this.frameDraw = frameDraw;
    this.imgCloseEdit = imgCloseEdit;
    this.imgRedo = imgRedo;
    this.imgUndo = imgUndo;
    this.main = main;
    this.rlHeader = rlHeader;
    this.signHere = signHere;
    this.tvSaveEdit = tvSaveEdit;
    this.verticalSeekbar = verticalSeekbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the layout params declared on the layout's root tag are not resolved
   * against any container, and the view is left unattached.
   */
  @NonNull
  public static ActivityPdfsignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfsignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below, so the returned root is the layout's own
    // root rather than parent; a non-null parent still supplies the layout params.
    View root = inflater.inflate(R.layout.activity_pdfsignature, parent, false);
    // Passing true with a null parent fails here with NullPointerException, so attachToParent is
    // only meaningful when a parent is given.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a tree whose root is a RelativeLayout carrying all the listed ids; a root of another
   * type passes every lookup and then fails at the cast with ClassCastException.
   */
  @NonNull
  public static ActivityPdfsignatureBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be named in the exception.
    int id;
    // The labeled block sends every failed lookup to one shared error path; reaching the return
    // means all sixteen child views were found.
    missingId: {
      id = R.id.color_1;
      // The result is cast to the declared local type on assignment, so a view of another class
      // under this id throws ClassCastException rather than returning null.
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

      id = R.id.draw_view;
      DrawView drawView = ViewBindings.findChildViewById(rootView, id);
      if (drawView == null) {
        break missingId;
      }

      id = R.id.frame_draw;
      FrameLayout frameDraw = ViewBindings.findChildViewById(rootView, id);
      if (frameDraw == null) {
        break missingId;
      }

      id = R.id.img_close_edit;
      ImageView imgCloseEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgCloseEdit == null) {
        break missingId;
      }

      id = R.id.img_redo;
      ImageView imgRedo = ViewBindings.findChildViewById(rootView, id);
      if (imgRedo == null) {
        break missingId;
      }

      id = R.id.img_undo;
      ImageView imgUndo = ViewBindings.findChildViewById(rootView, id);
      if (imgUndo == null) {
        break missingId;
      }

      // main is the root itself rather than a looked-up child, so it needs no id and no null
      // check.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.rl_header;
      RelativeLayout rlHeader = ViewBindings.findChildViewById(rootView, id);
      if (rlHeader == null) {
        break missingId;
      }

      id = R.id.sign_here;
      TextView signHere = ViewBindings.findChildViewById(rootView, id);
      if (signHere == null) {
        break missingId;
      }

      id = R.id.tv_save_edit;
      TextView tvSaveEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveEdit == null) {
        break missingId;
      }

      id = R.id.vertical_seekbar;
      VerticalSeekBar verticalSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (verticalSeekbar == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly: the six CardViews share
      // one type, so swapping two would still compile and would wire the wrong views.
      return new ActivityPdfsignatureBinding((RelativeLayout) rootView, color1, color2, color3,
          color4, color5, color6, drawView, frameDraw, imgCloseEdit, imgRedo, imgUndo, main,
          rlHeader, signHere, tvSaveEdit, verticalSeekbar);
    }
    // id still holds the last id tried, which is the first one missing; getResourceName gives the
    // package:type/entry form, for example a name ending in id/draw_view when the drawing view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
