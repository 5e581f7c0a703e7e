package com.applovin.impl;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.briteto.lib.officeviewer.OfficeViewerActivity;

/**
 * The Go button of the Office viewer's go-to-page dialog (kind 2, the only kind any screen makes):
 * it hands the dialog, its number field and the host activity to
 * OfficeViewerActivity.onGoToPageConfirm, which dismisses the dialog and jumps to the page.
 */
public final class GoToPageClickListener implements View.OnClickListener {
    /** Tells apart the screens that build this listener; the Office viewer passes 2. */
    public final int kind;
    public final OfficeViewerActivity activity;
    public final AlertDialog dialog;
    public final EditText editText;
    public final Activity host;

    public GoToPageClickListener(int kind, OfficeViewerActivity activity, AlertDialog dialog, EditText editText, Activity host) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
        this.editText = editText;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        OfficeViewerActivity.onGoToPageConfirm(activity, dialog, editText, host, view);
    }
}
