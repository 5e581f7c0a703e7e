package com.applovin.impl;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.briteto.lib.officeviewer.OfficeViewerActivity;

/**
 * Click listener of the office viewer's dialogs, told apart by kind. Kind 2 is the go-to-page
 * dialog's confirm button: it hands the dialog, its number field and the host activity to
 * OfficeViewerActivity.onGoToPageConfirm.
 */
public final class X0 implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object dialog;
    public final Object field;
    public final Object host;

    public X0(int kind, Object target, Object dialog, Object field, Object host) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
        this.field = field;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2:
                OfficeViewerActivity.onGoToPageConfirm((OfficeViewerActivity) target, (AlertDialog) dialog,
                        (EditText) field, (Activity) host, view);
                break;
            default:
                break;
        }
    }
}
