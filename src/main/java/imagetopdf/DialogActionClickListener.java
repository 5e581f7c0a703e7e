/*
 * Handles a click on one of two bottom sheet options. Both paths first dismiss the sheet, then
 * cast the object in activityRef's field b to ImageToPDFActivity. Action 0 then starts image
 * picking, and any other action opens the camera.
 */
package imagetopdf;

import android.view.View;

import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;
import com.google.android.material.datepicker.n_2;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogActionClickListener implements View.OnClickListener {
    public final int action;
    public final n_2 activityRef;
    public final BottomSheetDialog dialog;

    public DialogActionClickListener(n_2 activityRef, BottomSheetDialog appDialog, int i) {
        this.action = i;
        this.activityRef = activityRef;
        this.dialog = appDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View p0) {
        switch (this.action) {
            case 0:
                this.activityRef.getClass();
                // The sheet is dismissed before the activity call, so it is already closing when
                // the picker or camera starts.
                this.dialog.dismiss();
                ((ImageToPDFActivity) this.activityRef.b).pickImages();
                return;
            default:
                this.activityRef.getClass();
                this.dialog.dismiss();
                ((ImageToPDFActivity) this.activityRef.b).openCamera();
                return;
        }
    }
}
