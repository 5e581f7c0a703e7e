/*
 * Handles two callback shapes with the same pair of stored objects. An integer result goes to
 * ResultActions with a DocumentController and a Runnable. A String-and-Dialog pair goes to Dialogs
 * with an Activity and a LinearLayout.
 */
package com.pelnobex.pdf.info.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.pelnobex.android.utils.IntegerResponse;
import com.pelnobex.android.utils.PairResultResponse;
import com.pelnobex.pdf.info.wrapper.DocumentController;

public final class ResultResponseHandler implements IntegerResponse, PairResultResponse {
    // Also hold an Activity and a LinearLayout when used as a PairResultResponse.
    public final Object controller;
    public final Object runnable;

    public ResultResponseHandler(Object c, Object r) {
        controller = c;
        runnable = r;
    }

    @Override
    public boolean onResultRecive(int i) {
        return ResultActions.onIntegerResult((DocumentController) controller, (Runnable) runnable, i);
    }

    @Override
    public boolean onResultRecive(Object obj, Object obj2) {
        return Dialogs.onLayoutDialogResult((Activity) controller, (LinearLayout) runnable, (String) obj, (Dialog) obj2);
    }
}
