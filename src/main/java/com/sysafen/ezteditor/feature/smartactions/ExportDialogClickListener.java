/*
 * Handles a click in one of two dialogs, chosen by kind. Kind 0 hands every stored view and object
 * to the smart-actions sheet's unlock handler. Any other kind reads the image-to-PDF options
 * dialog, builds a PdfExportTask from the file name, password and four spinner choices, starts it
 * and closes the dialog. Both kinds reuse the nine loosely typed fields, so what each field holds
 * depends on the kind and on the order of the constructor arguments.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;
import com.google.android.material.button.MaterialButton;

import hashing.HashCombiner;
import imagetopdf.ConvertOptionsDialog;
import imagetopdf.PdfExportTask;

import java.util.ArrayList;

public final class ExportDialogClickListener implements View.OnClickListener {
    /**
     * In the export kind this field holds the password EditText, and dialog and context hold the
     * page-size and margin spinners. A wrong type only shows up as a ClassCastException on click.
     */
    public final Object nameField;
    public final TextView input;
    public final int kind;
    public final Object context;
    public final TextView checkBox;
    public final Object formatSpinner;
    public final Object styleSpinner;
    public final KeyEvent.Callback dialog;
    public final Object owner;

    public ExportDialogClickListener(Object owner, TextView input, TextView checkBox, Object nameField, Object formatSpinner, Object styleSpinner, KeyEvent.Callback dialog, Object context, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.checkBox = checkBox;
        this.nameField = nameField;
        this.formatSpinner = formatSpinner;
        this.styleSpinner = styleSpinner;
        this.dialog = dialog;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SmartActionsBottomSheet.onUnlockDialogClick((MaterialButton) this.owner, (MaterialButton) this.input, this.checkBox, (SmartActionsBottomSheet) this.nameField, (AiPremiumAccessController) this.formatSpinner, (SmartActionId) this.styleSpinner, (Dialog) this.dialog, (Context) this.context, view);
                return;
            default:
                ConvertOptionsDialog convertOptionsDialog = (ConvertOptionsDialog) this.owner;
                EditText fileNameInput = (EditText) this.input;
                AppCompatCheckBox passwordCheckBox = (AppCompatCheckBox) this.checkBox;
                EditText passwordInput = (EditText) this.nameField;
                AppCompatSpinner formatSelector = (AppCompatSpinner) this.formatSpinner;
                AppCompatSpinner styleSelector = (AppCompatSpinner) this.styleSpinner;
                AppCompatSpinner pageSizeSelector = (AppCompatSpinner) this.dialog;
                AppCompatSpinner marginSelector = (AppCompatSpinner) this.context;
                // Dereferences the options dialog, so a null owner fails here with a
                // NullPointerException before any widget is read.
                convertOptionsDialog.getClass();
                // All widget values are read first, even when the name turns out to be empty and
                // nothing is exported.
                boolean isChecked = passwordCheckBox.isChecked();
                String password = passwordInput.getText().toString();
                String format = formatSelector.getSelectedItem().toString();
                String style = styleSelector.getSelectedItem().toString();
                String pageSize = pageSizeSelector.getSelectedItem().toString();
                String margin = marginSelector.getSelectedItem().toString();
                ImageToPDFActivity imageToPDFActivity = convertOptionsDialog.activity;
                String fileName = HashCombiner.textOf(fileNameInput);
                // Only a non-empty name starts an export. An empty name skips to the
                // focus-and-toast path below, and the dialog stays open.
                if (!fileName.equals("")) {
                    ArrayList images = convertOptionsDialog.images;
                    PdfExportTask pdfExportTask = new PdfExportTask();
                    pdfExportTask.images = images;
                    pdfExportTask.activity = imageToPDFActivity;
                    pdfExportTask.outputName = fileName;
                    // The password is only applied when the protection box is ticked.
                    if (isChecked) {
                        pdfExportTask.password = password;
                        imageToPDFActivity.pdfPassword = password;
                    } else {
                        // Clearing the activity's password stops a value from an earlier protected
                        // export from carrying over to this unprotected one.
                        imageToPDFActivity.pdfPassword = null;
                    }
                    pdfExportTask.orientation = format;
                    pdfExportTask.margin = style;
                    pdfExportTask.pageSize = pageSize;
                    pdfExportTask.compression = margin;
                    // The task is started before the dialog is dismissed. The task keeps its own
                    // references to the image list and the activity, so closing the dialog does
                    // not drop them.
                    pdfExportTask.execute(new Void[0]);
                    convertOptionsDialog.dismiss();
                    return;
                }
                // Empty file name: focus the field and show the keyboard.
                fileNameInput.requestFocus();
                ((InputMethodManager) convertOptionsDialog.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(fileNameInput, InputMethodManager.SHOW_IMPLICIT);
                // Nothing else changes on this path, so the user can correct the name and click
                // again.
                Toast.makeText(imageToPDFActivity, com.synedor.documentreader.wordoffice.R.string.enter_file_name, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
