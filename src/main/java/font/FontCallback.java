package font;

import android.graphics.Typeface;

import app.pdf.render.ToolbarSlideController;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Font callback of a text measurer ({@link ToolbarSlideController} built for a text view, kind 1):
 * when a text appearance's font arrives later, or fails to load, the measured width is stale, so
 * the measurer is marked changed and its view is told to lay its text out again. A font found
 * synchronously changes nothing, as the paint was set up with it already.
 */
public final class FontCallback extends TextAppearanceFontCallback {
    public final ToolbarSlideController owner;
    public final int kind;

    public FontCallback(ToolbarSlideController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        if (!fontResolvedSynchronously) {
            invalidate();
        }
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        invalidate();
    }

    /** Marks the owner's width for remeasuring and notifies its view, if it is still alive. */
    @SuppressWarnings("unchecked")
    private void invalidate() {
        owner.changed = true;
        Object ref = owner.toggled;
        if (ref instanceof WeakReference) {
            Object view = ((WeakReference<Object>) ref).get();
            if (view instanceof TextDrawableHelper.TextDrawableDelegate) {
                ((TextDrawableHelper.TextDrawableDelegate) view).onTextSizeChange();
            }
        }
    }
}
