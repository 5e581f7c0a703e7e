// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.system;

/** Sends commands to an open document's view. */
public interface MainControl {
    void actionEvent(int actionId, Object argument);

    void changeModeView(boolean pageMode);
}
