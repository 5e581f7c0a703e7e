/*
 * Closes the activity by calling finish when the dialog it is attached to is cancelled, such as by
 * the back button or a touch outside the dialog.
 */
package app.pdf.render;

import android.content.DialogInterface;

import com.briteto.pdf.viewer.DocumentActivity;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
   public final DocumentActivity activity;

   public FinishOnCancelListener(DocumentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.finish();
   }
}
