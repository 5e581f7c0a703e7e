/*
 * Extends SeekBar with the seekBarStyle default attribute and hands tick-mark work to a
 * TickMarkHelper. The helper loads its drawable from the attributes. State changes, jumps and
 * drawing are forwarded to that drawable after each super call.
 */
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.ThemeUtils;

import com.synedor.documentreader.wordoffice.R;

public class TintSeekBar extends SeekBar {

  public final TickMarkHelper helper;

  public TintSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs, R.attr.seekBarStyle);
    final var ctx = getContext();

    // Checks the AppCompat theme on the context before the helper reads any attributes.
    ThemeUtils.checkAppCompatTheme(this, ctx);
    helper = new TickMarkHelper(this);

    final int attrId = R.attr.seekBarStyle;
    helper.load(attrs, attrId);
  }

  @Override
  public final void drawableStateChanged() {
    super.drawableStateChanged();
    final var h = helper;
    final var view = h.view;
    final var dr = h.drawable;

    // setState returns true only when the drawable's look changed, so the view is invalidated only
    // then.
    if (dr != null && dr.isStateful() && dr.setState(view.getDrawableState())) {
      view.invalidateDrawable(dr);
    }
  }

  @Override
  public final void jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState();
    final var helper = this.helper;

    final var dr = helper.drawable;

    if (dr != null) {
      dr.jumpToCurrentState();
    }
  }

  @Override
  public synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Drawn after super, so tick marks land over the base bar.
    helper.draw(canvas);
  }
}
