/*
 * Click handler for a MessageDialog's two buttons: kind 0 dismisses with the primary action, any
 * other kind with the secondary action, read from the dialog at click time.
 */
package chrome;

import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {

    public final MessageDialog owner;

    public final int kind;

    public DialogButtonClickListener(MessageDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: owner.dismissWith(owner.primaryAction); break;
            default: owner.dismissWith(owner.secondaryAction); break;
        }
    }
}
