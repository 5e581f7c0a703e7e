package app.pdf.render;

import android.content.DialogInterface;

import com.briteto.pdf.viewer.DocumentActivity;

/**
 * Dialog button handler of the viewer activity; {@code kind} picks what the button does.
 * Kind 0 is the "dismiss" button of the open-failed dialog: with no document there is nothing to
 * show, so the activity finishes, as cancelling that dialog does ({@link FinishOnCancelListener}).
 */
public final class ButtonListener implements DialogInterface.OnClickListener {
    public final DocumentActivity activity;
    public final int kind;

    public ButtonListener(DocumentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            default:
                dialog.dismiss();
                activity.finish();
                break;
        }
    }
}
