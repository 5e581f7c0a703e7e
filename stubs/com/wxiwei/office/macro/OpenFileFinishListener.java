// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.macro;

/** Told when opening a file has ended, with its result (0 opened, negative failed). */
public interface OpenFileFinishListener {
    void onOpenFileFinish(int result);
}
