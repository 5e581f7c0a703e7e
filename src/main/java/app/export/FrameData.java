package app.export;

import android.content.Context;

import chrome.BaseDialog;

/**
 * Content of the reader's More sheet, shown by {@link ExportImagesController} while the reader is
 * in MORE mode. Its action taps go to {@link #controller}; {@code CallbackDispatcher} matches a
 * dismissed sheet against the controller's {@code view} to know it was this one.
 */
public final class FrameData extends BaseDialog {
    /** Who runs the tapped actions; null until {@link #setListener} is called. */
    public PasswordCancelListener controller;

    public FrameData(Context context) {
        super(context, null, null);
    }

    /** Sets who runs the sheet's actions (the controller that shows the sheet). */
    public void setListener(PasswordCancelListener listener) {
        this.controller = listener;
    }
}
