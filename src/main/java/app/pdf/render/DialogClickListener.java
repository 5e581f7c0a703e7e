/*
 * Click handler that marks the page view's dialog busy and then submits keyed work to the page
 * view's form action runner. The completion callback receives the dialog and all three shared
 * flags. If the runner is missing or refuses the work, the busy state is cleared again, but only
 * while the page view still reports the dialog alive for dialogFlag.
 */
package app.pdf.render;

import android.app.AlertDialog;
import android.view.View;

import app.ads3.AdLoadCallback;
import app.dispatch.CallbackDispatcher;
import app.task.TaskKey;
import app.task.TaskRunner;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogClickListener implements View.OnClickListener {

    public final PdfPageView pdfPageView;
    public final AlertDialog dialog;
    public final TaskKey taskKey;
    public final AtomicBoolean dialogFlag;
    public final AtomicBoolean callbackFlag;
    public final AtomicBoolean resultFlag;

    public DialogClickListener(PdfPageView pdfPageView, AlertDialog alertDialog, TaskKey taskKey, AtomicBoolean dialogFlag, AtomicBoolean callbackFlag, AtomicBoolean resultFlag) {
        this.pdfPageView = pdfPageView;
        this.dialog = alertDialog;
        this.taskKey = taskKey;
        this.dialogFlag = dialogFlag;
        this.callbackFlag = callbackFlag;
        this.resultFlag = resultFlag;
    }

    @Override
    public final void onClick(View view) {
        PdfPageView pdfPageView = this.pdfPageView;
        AlertDialog alertDialog = this.dialog;
        // Busy is set before submission, so the dialog is already locked while the submitted work
        // is pending.
        pdfPageView.setDialogBusy(alertDialog, null, true);

        TaskRunner taskRunner = pdfPageView.formActionDispatcher;
        AtomicBoolean dialogFlag = this.dialogFlag;

        // Fall back to the local dialog update when no runner is available or it declines the task.
        if (taskRunner == null || !taskRunner.submit(this.taskKey, new CallbackDispatcher(23, pdfPageView, this.taskKey), new AdLoadCallback(pdfPageView, alertDialog, dialogFlag, this.callbackFlag, this.resultFlag))) {
            // The liveness check keeps the fallback from touching a dialog that the page view no
            // longer treats as current.
            if (pdfPageView.isDialogAlive(alertDialog, dialogFlag)) {
                pdfPageView.setDialogBusy(alertDialog, null, false);
            }
        }
    }
}
