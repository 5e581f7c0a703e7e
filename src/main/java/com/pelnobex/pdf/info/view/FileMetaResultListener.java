/*
 * String result callback that hands the received text, with the stored target, to one of three
 * static methods chosen by mode.
 */
package com.pelnobex.pdf.info.view;

import com.pelnobex.android.utils.StringResult;
import com.pelnobex.dao2.FileMeta;

public final class FileMetaResultListener implements StringResult {
    public final int mode;
    public final Object target;

    public FileMetaResultListener(Object t, int m) {
        mode = m;
        target = t;
    }

    @Override
    public final void onResult(String s) {
        // The target's runtime type must agree with the mode: mode 0 casts it to FileMeta, 1 to
        // BookmarkNameSetter, and any other value to ContentNameSetter.
        switch (mode) {
            case 0:
                TitleSetter.applyResultToMeta((FileMeta) target, s);
                return;
            case 1:
                BookmarkNameSetter.applyResult((BookmarkNameSetter) target, s);
                return;
            default:
                ContentNameSetter.applyResult((ContentNameSetter) target, s);
        }
    }
}
