/*
 * Slides the top chrome: size is its height in pixels and offset is how far the bars are pushed
 * up, from 0 (fully shown) to size (hidden). applyOffset translates the bars and gives the visible
 * remainder to the document view and the activity as the top inset. setVisible animates offset
 * between those ends. The second constructor uses the same fields for text measurement instead: a
 * TextPaint, a FontCallback and a weak reference to a delegate. In that case size and offset cache
 * the width and ascent. Each method casts the fields for one of the two setups, so it works only
 * on an instance built by the matching constructor.
 */
package app.pdf.render;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextPaint;
import android.view.View;

import com.google.android.material.internal.TextDrawableHelper.TextDrawableDelegate;
import app.viewer.DocumentView;
import chrome.ViewAnimUtils;
import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.ReadingToolbarState;
import font.FontCallback;
import com.google.android.material.resources.TextAppearance;

import java.lang.ref.WeakReference;

public final class ToolbarSlideController {
  public float size;
  public float offset;
  public final Object height;
  public final Object visible;
  public Object animate;
  /**
   * In the slide setup this holds the last reading-mode flag; in the text setup it marks the
   * cached width as stale.
   */
  public boolean changed;
  /**
   * A running ValueAnimator or null in the slide setup; a weak reference to the delegate in the
   * text setup.
   */
  public Object toggled;

  public ToolbarSlideController(PdfViewBase documentView, View... views) {
    this.height = documentView;
    this.visible = views;
    // The threshold is density-scaled, or uses a density of 1 when there is no document view.
    this.animate = new ReadingToolbarState(12f * (documentView != null ? documentView.getResources().getDisplayMetrics().density : 1f));
  }

  public void setVisible(boolean visibleState) {
    ReadingToolbarState readingToolbarState = (ReadingToolbarState) animate;
    // Takes the visibility from before the state's toggle() and returns early when the state still
    // matches it. Otherwise any running animation is cancelled before the state's visibility is set.
    if (visibleState == readingToolbarState.isVisible()) return;
    // The target is 0 when the state reports visible and size otherwise, clamped to the range 0 to
    // size.
    float targetOffset = readingToolbarState.isVisible() ? 0f : size;
    targetOffset = Math.max(0f, Math.min(size, targetOffset));
    if (toggled != null) {
      ((ValueAnimator)toggled).cancel();
      toggled = null;
    }
    // Moves of at most half a pixel, or views that cannot animate, snap at once.
    if (Math.abs(targetOffset - offset) <= 0.5f || !ViewAnimUtils.canAnimate((PdfViewBase)height)) {
      offset = targetOffset;
      applyOffset();
      return;
    }
    float startOffset = offset;
    // Duration is proportional to the distance, with a full slide taking 200 ms and a floor of 90
    // ms. Example: size 80 and distance 40 give 100 ms; distance 10 gives 25, which is raised to
    // 90.
    long duration = Math.max(90, Math.round(Math.abs(targetOffset - startOffset) / Math.max(1f, size) * 200f));
    toggled = ValueAnimator.ofFloat(startOffset, targetOffset);
    ((ValueAnimator)toggled).setDuration(duration);
    ((ValueAnimator)toggled).setInterpolator(ViewAnimUtils.standardInterpolator);
    ((ValueAnimator)toggled).addUpdateListener(animation -> {
      offset = (Float) animation.getAnimatedValue();
      applyOffset();
    });
    ((ValueAnimator)toggled).start();
  }

  /**
   * Example: size 80 and offset 30 move the bars up 30 px and make the top inset 50. The
   * activity's bottom inset is kept as it was.
   */
  public void applyOffset() {
    PdfViewBase documentView = (PdfViewBase)height;
    float translationY = -offset;
    for (View view : (View[])visible) if (view != null) view.setTranslationY(translationY);
    if (documentView != null) {
      documentView.setTopChromeInset(Math.round(Math.max(0f, size - offset)));
    }
    if (documentView != null && documentView.getContext() instanceof DocumentActivity) {
      DocumentActivity activity = (DocumentActivity)documentView.getContext();
      int newOffset = Math.round(Math.max(0f, size - offset));
      int bottomInset = activity.chromeInsetEnd;
      activity.chromeInsetStart = newOffset;
      activity.chromeInsetEnd = bottomInset;
      DocumentView viewer = activity.sourceViewer;
      if (viewer != null) {
        viewer.setChromeViewportInsets(newOffset, bottomInset);
      }
    }
  }

  /**
   * Returns the cached width and measures again only when the style has changed since the last
   * measurement.
   */
  public float getTextWidth(String text) {
    if (!changed) return size;
    measureText(text);
    return size;
  }

  public void measureText(String text) {
    TextPaint paint = (TextPaint) height;
    // Null text caches width 0 and ascent 0; otherwise offset holds the font ascent as a positive
    // value.
    size = text == null ? 0f : paint.measureText((CharSequence) text, 0, text.length());
    offset = text != null ? Math.abs(paint.getFontMetrics().ascent) : 0f;
    changed = false;
  }

  /** Applies a new text style to the paint and notifies the state holder. */
  @SuppressWarnings("unchecked")
  public void applyStyle(TextAppearance style, Context context) {
    FontCallback callback = (FontCallback) visible;
    TextPaint paint = (TextPaint) height;
    // Styles are compared by identity, so passing the same instance does nothing. A null style is
    // stored and the delegate is still notified, but the paint is not updated.
    if (((TextAppearance) animate) != style) {
      animate = style;
      if (style != null) {
        style.updateMeasureState(context, paint, callback);
        // The paint takes the delegate's drawable state between the measure update and the draw
        // update.
        TextDrawableDelegate view = ((WeakReference<TextDrawableDelegate>) toggled).get();
        if (view != null) paint.drawableState = view.getState();
        style.updateDrawState(context, paint, callback);
        changed = true;
      }
      TextDrawableDelegate view = ((WeakReference<TextDrawableDelegate>) toggled).get();
      if (view != null) { view.onTextSizeChange(); view.onStateChange(view.getState()); }
    }
  }

  public ToolbarSlideController(TextDrawableDelegate view) {
    height = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    visible = new FontCallback(this, 1);
    changed = true;
    // The delegate is held weakly, so this helper does not keep it alive.
    toggled = new WeakReference<>(null);
    toggled = new WeakReference<>(view);
  }

}
