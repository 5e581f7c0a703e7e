// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.ss.control;

import android.content.Context;
import android.widget.FrameLayout;

/** The view of an open spreadsheet. */
public class ExcelView extends FrameLayout {
    public ExcelView(Context context) {
        super(context);
    }
}
