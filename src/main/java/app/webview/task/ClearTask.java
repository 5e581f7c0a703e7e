/*
 * Clears the cached hierarchy JSON on the shared holder, which NativeUpdateTask compares against
 * and replaces in its non-zero mode.
 */
package app.webview.task;

import callback.DeleteCharCallback;

public final class ClearTask extends ResultTask {

    public ClearTask(DeleteCharCallback holder) {
        super(holder);
    }

    @Override
    public final Object doInBackground(Object... params) {
        holder.cachedJson = null;
        return null;
    }
}
