/*
 * Listens to view animations and sets the visibility of a bar held in target. Each constructor
 * stores a different kind of target, but all three callbacks cast it to ActionBarContextView.
 * Start shows the bar and clears suppressed, and cancel sets suppressed. End applies mode as the
 * bar's visibility unless a cancel came after the last start.
 */
package ui;

import androidx.appcompat.widget.ActionBarContextView;

import com.briteto.pdf.viewer.DocumentActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

import java.nio.charset.Charset;

public final class AnimationListener implements ViewPropertyAnimatorListener {

  public final Object target;

  public int mode;
  public boolean suppressed;

  public AnimationListener(Charset mainTarget, int idle, boolean suppress) {
    target = mainTarget;
    mode = idle;
    suppressed = suppress;
  }

  public AnimationListener(int[] vt, int rawMode, boolean noCheck) {
    // An empty array or a zero mode throws IllegalArgumentException. The array is cloned, so the
    // caller's later changes do not reach target.
    if (vt.length == 0 || rawMode == 0) {
      throw new IllegalArgumentException();
    }

    target = vt.clone();
    mode = rawMode;
    suppressed = noCheck;
  }

  /**
   * suppressed keeps its default, false.
   */
  public AnimationListener(DocumentActivity activity, int mode) {
    this.target = activity;
    this.mode = mode;
  }

  /**
   * mode keeps its default 0, the value of View.VISIBLE, so a run that ends normally leaves the
   * bar visible.
   */
  public AnimationListener(ActionBarContextView contextView) {
    target = contextView;
    suppressed = false;
  }

  @Override
  public void onAnimationCancel(View view) {
    // Once set, onAnimationEnd does nothing until onAnimationStart clears it.
    suppressed = true;
  }

  @Override
  public void onAnimationStart(View view) {
    ((ActionBarContextView)target).setVisibility(View.VISIBLE);
    // Clearing here lets this run's end apply mode even after an earlier cancel.
    suppressed = false;
  }

  @Override
  public void onAnimationEnd(View view) {
    if (suppressed) {
      return;
    }
    ActionBarContextView contextView = (ActionBarContextView)target;

    // The bar takes its final visibility, held in mode, once the animation has run out.
    contextView.setVisibility(this.mode);
  }

  public AnimationListener(FloatingActionButton button) {
    mode = 0;
    suppressed = false;
    target = button;
  }
}
