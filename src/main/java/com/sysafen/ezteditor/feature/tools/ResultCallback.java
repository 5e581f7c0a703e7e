/*
 * Forwards an activity result to a static ToolsFragment handler chosen by the selector fixed at
 * construction.
 */
package com.sysafen.ezteditor.feature.tools;

import android.net.Uri;

import java.util.List;

public final class ResultCallback implements androidx.activity.result.ActivityResultCallback {
    // 0 handles a single picked Uri, anything else a list of Uris.
    public final int selector;
    public final ToolsFragment fragment;

    public ResultCallback(ToolsFragment toolsFragment, int selector) {
        this.selector = selector;
        this.fragment = toolsFragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.selector) {
            case 0:
                ToolsFragment.onSingleUriPicked(this.fragment, (Uri) result);
                return;
            // Every nonzero selector lands here, and a result that is not a List makes this cast
            // throw ClassCastException.
            default:
                ToolsFragment.onMultipleUrisPicked(this.fragment, (List) result);
                return;
        }
    }
}
