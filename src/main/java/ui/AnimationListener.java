package ui;

import androidx.appcompat.widget.ActionBarContextView;

import com.briteto.pdf.viewer.DocumentActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.view.c1;

import java.nio.charset.Charset;

public final class AnimationListener implements c1 {

  public final Object target;

  public int mode;
  public boolean suppressed;

  public AnimationListener(Charset mainTarget, int idle, boolean suppress) {
    target = mainTarget;
    mode = idle;
    suppressed = suppress;
  }

  /**
   * Rejects an empty vt or a zero rawMode; vt is cloned, so later changes to the caller's array
   * leave target unchanged.
   */
  public AnimationListener(int[] vt, int rawMode, boolean noCheck) {
    if (vt.length == 0 || rawMode == 0) {
      throw new IllegalArgumentException();
    }

    target = vt.clone();
    mode = rawMode;
    suppressed = noCheck;
  }

  /**
   * suppressed keeps its default of false.
   */
  public AnimationListener(DocumentActivity activity, int mode) {
    this.target = activity;
    this.mode = mode;
  }

  public AnimationListener(ActionBarContextView contextView) {
    target = contextView;
    suppressed = false;
  }

  @Override
  public void a() {
    // Once set, c() does nothing until b() clears it.
    suppressed = true;
  }

  @Override
  public void b() {
    ActionBarContextView.a((ActionBarContextView)target);
    suppressed = false;
  }

  @Override
  public void c() {
    if (suppressed) {
      return;
    }
    // Only valid when target is an ActionBarContextView; targets from the other constructors make
    // this cast throw.
    ActionBarContextView contextView = (ActionBarContextView)target;

    contextView.f = null;
    int mode = this.mode;

    ActionBarContextView.b(contextView, mode);
  }

  public AnimationListener(FloatingActionButton button) {
    mode = 0;
    suppressed = false;
    target = button;
  }
}
