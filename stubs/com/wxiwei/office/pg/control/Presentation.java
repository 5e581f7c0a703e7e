// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.pg.control;

import android.content.Context;
import android.widget.FrameLayout;

/** The view of an open presentation. */
public class Presentation extends FrameLayout {
    public Presentation(Context context) {
        super(context);
    }
}
