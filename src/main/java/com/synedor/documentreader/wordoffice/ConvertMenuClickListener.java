/*
 * Handles the convert row of the options sheet. After dismissing the sheet, spreadsheets go to
 * ConvertActivity with the file path and an XLS-to-PDF type. Every other extension is exported to
 * PDF by the activity directly.
 */
package com.synedor.documentreader.wordoffice;

import android.content.Intent;
import android.view.View;

import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.convert.ConvertActivity;
import com.synedor.documentreader.wordoffice.convert.task.ConvertType;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class ConvertMenuClickListener implements View.OnClickListener {

    final FileMenuClickListener menuListener;

    final BottomSheetDialog dialog;

    final String fileExtension;

    public ConvertMenuClickListener(FileMenuClickListener menuListener, BottomSheetDialog dialog, String fileExtension) {
        this.menuListener = menuListener;
        this.dialog = dialog;
        this.fileExtension = fileExtension;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if ("xlsx".equals(fileExtension) || "xls".equals(fileExtension)) {
            Intent intent = new Intent(menuListener.activity, ConvertActivity.class);
            intent.putExtra("path", AppActivity.getFilePath(menuListener.activity));
            // The conversion type is passed through the shared App field rather than the intent,
            // and it is set before the activity starts.
            App.convertType = ConvertType.XLS_TO_PDF;
            menuListener.activity.startActivity(intent);
        } else {
            AppActivity.exportToPdfOffline(menuListener.activity);
        }
    }
}
