/*
 * Click listener for a BaseDialog's sheet controls, picked by kind: kind 0 runs the dialog's back
 * action and every other kind runs its main action.
 */
package chrome;

import android.view.View;

public final class SheetClickHandler implements View.OnClickListener {
    public final int kind;
    /**
     * The actions are read at click time, so changes made after construction take effect.
     */
    public final BaseDialog owner;

    public SheetClickHandler(BaseDialog baseDialog, int kind) {
        this.kind = kind;
        this.owner = baseDialog;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        BaseDialog baseDialog = this.owner;
        switch (kind) {
            case 0:
                Runnable requestBack = baseDialog.backAction;
                // With no back action set, the click does nothing.
                if (requestBack != null) {
                    requestBack.run();
                    return;
                }
                return;
            default:
                // An override action takes precedence over the default one
                Runnable runnable = baseDialog.actionOverride;
                if (runnable == null) {
                    runnable = baseDialog.defaultAction;
                }
                // If neither the override nor the default action is set, the click is ignored.
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
        }
    }
}
