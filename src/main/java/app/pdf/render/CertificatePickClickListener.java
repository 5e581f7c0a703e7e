/*
 * Handles a click in the signature-choice dialog by taking one of three paths. When
 * clearSignatures is set, it opens a confirmation dialog to clear the signature, with a show
 * listener that installs the OK handler and a dismiss listener that reports cancellation.
 * Otherwise, when the context is a DocumentHost, it records this page view, request and field on
 * the activity as the pending signature and opens the system picker for a PKCS#12 certificate
 * file. In any other case the request is finished at once as not done.
 */
package app.pdf.render;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge;
import app.forms.FormField;
import app.task.TaskKey;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CertificatePickClickListener implements DialogInterface.OnClickListener {
    public final PdfPageView pageView;
    public final AtomicBoolean cancelled;
    public final boolean clearSignatures;
    public final TaskKey callback;
    public final FormField listener;
    public CertificatePickClickListener(PdfPageView pageView, AtomicBoolean cancelled, boolean clearSignatures, TaskKey callback, FormField listener) {
        this.pageView = pageView;
        this.cancelled = cancelled;
        this.clearSignatures = clearSignatures;
        this.callback = callback;
        this.listener = listener;
    }

    @Override public final void onClick(DialogInterface dialog, int i) {
        PdfPageView view = pageView;
        Context context = view.context;
        // Set before branching, so the caller's flag is raised whichever path runs.
        cancelled.set(true);
        if (clearSignatures) {
            AtomicBoolean finished = new AtomicBoolean();
            AtomicBoolean saved = new AtomicBoolean();
            AtomicBoolean done = new AtomicBoolean();
            // busy starts true and the dismiss listener clears it, so it marks the confirmation
            // dialog as open. finished and saved are shared with DismissCallback, which reports a
            // cancel only if finished is still false and saved flips for the first time.
            AtomicBoolean busy = new AtomicBoolean(true);
            AlertDialog dialog1;
            Dialog dialog2 = dialog1 = new AlertDialog.Builder(context)
                    .setTitle(R.string.form_clear_signature_title)
                    .setMessage(R.string.form_clear_signature_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            // OK has a null listener in the builder; the show listener attaches the real handler
            // once the button exists.
            dialog2.setOnShowListener(new SignatureDialogShowListener(view, dialog1, callback, busy, done, finished));
            dialog2.setOnDismissListener(new DismissCallback(view, busy, finished, saved, callback, 0));
            dialog2.show();
        } else if (context instanceof DocumentHost) {
            DocumentActivity activity = (DocumentActivity) context;
            // An earlier request still waiting on the picker is cancelled first, so only one
            // pending signature is held at a time.
            if (activity.pendingSignaturePageView != null && activity.pendingSignatureRequest != null && activity.pendingSignaturePageView.formController != null)
                activity.pendingSignaturePageView.formController.onEditorCancelled(activity.pendingSignatureRequest);
            activity.pendingSignaturePageView = view;
            activity.pendingSignatureRequest = callback;
            activity.pendingSignatureField = listener;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // Generic binary files are offered alongside the PKCS#12 types.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/x-pkcs12", "application/pkcs12", "application/octet-stream"});
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                ExternalOpenAdsBridge.pendingOpenAds();
                // Request code 2 tags this pick when the result comes back to the activity.
                activity.startActivityForResult(intent, 2);
            } catch (RuntimeException exception) {
                // If the picker cannot start, the pending state is rolled back and the request is
                // cancelled, so no stale entry waits for a result that will never arrive.
                activity.pendingSignaturePageView = null;
                activity.pendingSignatureRequest = null;
                activity.pendingSignatureField = null;
                if (view.formController != null)
                    view.formController.onEditorCancelled(callback);
                Toast.makeText(activity, R.string.chrome_form_action_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            // No dialog and no picker: the request ends with both flags false and no field.
            view.formController.finishRequest(callback, false, false, null);
        }
    }
}
