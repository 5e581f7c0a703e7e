/*
 * Base for background tasks that share a MultiHolder session and end with a string result;
 * onPostExecute passes the result to onResult, whose base version, when a holder is set, clears
 * its pendingTask and calls runNext.
 */
package app.hierarchy;

import android.os.AsyncTask;

import app.support2.MultiHolder;
import widgets.WidgetRegistry;

public abstract class ResultAsyncTask extends AsyncTask {
    public final MultiHolder session;
    public WidgetRegistry holder;

    public ResultAsyncTask(MultiHolder session) {
        this.session = session;
    }

    public void onResult(String result) {
        if (holder != null) {
            WidgetRegistry h = holder;
            h.pendingTask = null;
            h.runNext();
        }
    }

    @Override
    public void onPostExecute(Object o) {
        onResult((String) o);
    }
}
