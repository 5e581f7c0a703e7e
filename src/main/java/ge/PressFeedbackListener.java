package ge;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that gives a control visible feedback while a finger is on it: the view shrinks
 * a little on press and springs back on release or cancel. It never consumes the event, so the
 * view's click listener still runs. Kind 2 is the text dock's controls (RteDock); it is the only
 * kind built.
 */
public final class PressFeedbackListener implements View.OnTouchListener {
    /** The scale a pressed control shrinks to. */
    public static final float PRESSED_SCALE = 0.94f;
    /** How long the shrink and the spring back take, in ms. */
    public static final long DURATION_MS = 90L;

    public final int kind;

    public PressFeedbackListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION_MS).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start();
                break;
            default:
                break;
        }
        return false;
    }
}
