/*
 * Same entry handling as HandleFileActivity, except that creation logs the event "handle_5".
 */
package com.synedor.documentreader.wordoffice.handles;

import com.synedor.documentreader.wordoffice.common.App;

public class HandleFileActivity5 extends HandleFileActivity {

    @Override
    public final void trackHandleEvent() {
        App.logEvent("handle_5");
    }
}
