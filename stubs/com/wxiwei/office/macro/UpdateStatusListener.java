// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.macro;

/** Told of changes in an open document's view. */
public interface UpdateStatusListener {
    void updateViewImage(Integer[] views);

    void changePage();

    void changeZoom();

    void completeLayout();

    void updateStatus();
}
