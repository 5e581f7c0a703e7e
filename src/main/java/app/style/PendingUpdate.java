/*
 * A one-shot task that writes one style value into a StyleController, shows it on the controller's
 * popup toolbar if there is one, and reports it to the listener. StyleController.openPanel builds
 * the task with the values current when a panel opens and a one-element flag array. hidePanel runs
 * it, and once the flag is set any later run does nothing.
 */
package app.style;

public final class PendingUpdate implements Runnable {
    public final StyleController owner;
    public final boolean[] ranFlag;
    public final int kind;
    public final int colorValue;
    public final StyleChangeListener listener;
    public final float sizeValue;
    public final int opacityValue;

    public PendingUpdate(StyleController owner, boolean[] ranFlag, int kind, int colorValue, StyleChangeListener listener,
                  float sizeValue, int opacityValue) {
        this.owner = owner;
        this.ranFlag = ranFlag;
        this.kind = kind;
        this.colorValue = colorValue;
        this.listener = listener;
        this.sizeValue = sizeValue;
        this.opacityValue = opacityValue;
    }

    @Override
    public final void run() {
        // The shared flag makes the update apply only once
        if (ranFlag[0]) return;
        // The flag is set before anything is applied, so a second call returns at once, even one
        // made from inside a listener callback.
        ranFlag[0] = true;

        StyleChangeListener targetListener = listener;
        StyleController target = owner;

        // Kind 0 is color and 1 is size; any other value falls through to opacity, and only the
        // matching captured field is used.
        if (kind == 0) {
            target.colorValue = colorValue;

            StyleToolbar tb = target.popupBar;
            if (tb != null) {
                tb.setColor(colorValue);
            }

            if (targetListener != null) {
                targetListener.onColorChanged(colorValue);
            }
        } else if (kind == 1) {
            target.sizeValue = sizeValue;

            StyleToolbar tb = target.popupBar;
            if (tb != null) {
                tb.setSizePt(sizeValue);
            }

            if (targetListener != null) {
                targetListener.onSizeChanged(sizeValue);
            }
        } else {
            target.opacityValue = opacityValue;

            StyleToolbar tb = target.popupBar;
            if (tb != null) {
                tb.setOpacityPct(opacityValue);
            }

            if (targetListener != null) {
                targetListener.onOpacityChanged(opacityValue);
            }
        }
    }
}
