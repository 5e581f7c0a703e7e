/*
 * A bottom sheet that holds a frame and controls whether a cancel dismisses it. While cancelling
 * is disabled, a cancel is deferred, and it is replayed when cancelling is enabled again. finish
 * releases the transition helper and frame, optionally removes the view from its parent, and calls
 * the dismiss listener. The finished flag turns every later setState or finish into a no-op. If
 * the view detaches while cancelling is disabled, it finishes at once when state is 2; otherwise
 * it is hidden and marked detached, and enabling cancelling later finishes it.
 */
package chrome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.lifecycle.CloseSheetRunnable;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

public final class BottomSheetPanel extends ExpandableSheet implements DialogHandle {

    /**
     * Detached and cleared both on finish and on detach from the window.
     */
    public BottomInsetHelper transition;

    public BaseDialog frame;

    /**
     * Cleared before it is called in finish, so it fires at most once.
     */
    public DismissListener dismissListener2;

    /** Whether a cancel (back, mode-1) dismiss is honoured; on by default, as ExpandableSheet's. */
    public boolean cancelEnabled2 = true;

    public boolean finished;

    /**
     * Set only when the view left the window while cancelling was disabled and state was not 2.
     */
    public boolean detached;
    // set when a dismiss with mode 1 arrived while cancelling was disabled
    public boolean deferredShow;
    /**
     * setState stores only the value 2 here, so this is either 0 (the default) or 2.
     */
    public int state;

    @Override
    public final void setState(int newState) {
        // Zero throws. A value of 2 is recorded and clears any pending deferred cancel. Every
        // nonzero value then goes to finish if detached, or to dismiss otherwise; for example,
        // setState(1) while attached with cancelling disabled only defers the cancel.
        if (newState == 0) { throw new IllegalArgumentException(); }
        if (finished) { return; }
        if (newState == 2) {
            deferredShow = false;
            state = newState;
        }
        if (detached) { finish(newState, false); } else { dismiss(newState); }
    }

    @Override
    public final void dismiss(int mode) {
        // A cancel while cancelling is disabled is remembered rather than applied.
        if (mode == 1 && !cancelEnabled2) {
            deferredShow = true;
            return;
        }
        super.dismiss(mode);
    }

    public final void finish(int mode, boolean inWindow) {
        if (finished) { return; }
        finished = true;
        detached = false;
        deferredShow = false;
        if (transition != null) { transition.detach(); transition = null; }
        if (frame != null) { frame.release(); }
        frame = null;
        ViewParent parent = getParent();
        // The view is removed from its parent only when inWindow is true and the parent is a
        // ViewGroup.
        if (inWindow && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        DismissListener cb = dismissListener2;
        dismissListener2 = null;
        if (cb != null) { cb.onDismiss(mode); }
    }

    public final boolean runCloseAction() {
        // Returns false when there is no frame or the sheet is hidden, so the caller can handle
        // back itself.
        if (frame == null || getVisibility() == GONE) { return false; }
        Runnable action = frame.closeAction;
        // The frame's own close action takes precedence over a plain cancel dismiss.
        if (action != null) { action.run(); } else { dismiss(1); }
        return true;
    }

    @Override
    public final void onDetachedFromWindow() {
        if (transition != null) { transition.detach(); transition = null; }
        deferredShow = false;
        if (!finished && !cancelEnabled2) {
            if (state == 2) {
                finish(2, false);
            } else {
                detached = true;
                setVisibility(View.GONE);
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setCancelEnabled(boolean enabled) {
        this.cancelEnabled2 = enabled;
        super.setCancelEnabled(enabled);
        // Enabling cancelling after a detach finishes the sheet with mode 1; otherwise a deferred
        // cancel is replayed as dismiss(1).
        if (enabled && detached) {
            finish(1, false);
        } else if (enabled && deferredShow) {
            deferredShow = false;
            dismiss(1);
        }
    }

    public void setFrame(BaseDialog frame) {
        if (frame == null) { throw new IllegalArgumentException(); }
        // Replacing the frame releases the old one; setting the same frame again does not release
        // it.
        if (this.frame != null && this.frame != frame) { this.frame.release(); }
        this.frame = frame;
        frame.setOnCloseListener(new CloseSheetRunnable(this, 2));
        setPanelFrame(frame);
        shadow = ContextCompat.getDrawable(getContext(), R.drawable.chrome_bg_sheet_shadow);
        setPanelHandle(frame.handle);
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener2 = dismissListener;
    }

    public BottomSheetPanel(Context context) {
        super(context);
    }
}
