/*
 * Serves as two callbacks. As a String callback it routes by mode to one of three targets; as an
 * integer callback it ignores the mode.
 */
package com.pelnobex.pdf.info.view;

import com.pelnobex.android.utils.IntegerResponse;
import com.pelnobex.android.utils.StringResult;

public final class ResultListenerDispatcher implements StringResult, IntegerResponse {
    public final int mode;

    public ResultListenerDispatcher(int i) {
        this.mode = i;
    }

    @Override
    public void onResult(String str) {
        switch (this.mode) {
            // Mode 0 goes to BookNameSetter and mode 1 to TitleSetter; any other value ends in
            // Dialogs.onStringResult.
            case 0:
                BookNameSetter.applyResult(str);
                return;
            case 1:
                TitleSetter.applyResult(str);
                return;
            default:
                Dialogs.onStringResult(str);
        }
    }

    @Override
    public boolean onResultRecive(int i) {
        return PageOptions.onValueSelected(i);
    }
}
