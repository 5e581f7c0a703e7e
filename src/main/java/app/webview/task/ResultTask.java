/*
 * Base AsyncTask for the webview tasks: it holds the shared holder and an optional listener. Once
 * a result reaches the main thread, deliverResult clears the listener's finishActionMode and
 * starts its highlight animator.
 */
package app.webview.task;

import android.os.AsyncTask;

import app.text.TextSelectionHelper;

import callback.DeleteCharCallback;

public abstract class ResultTask extends AsyncTask<Object, Object, Object> {
    public final DeleteCharCallback holder;
    public TextSelectionHelper listener;

    public ResultTask(DeleteCharCallback holder) {
        this.holder = holder;
    }

    public void deliverResult(String result) {
        if (listener != null) {
            listener.finishActionMode = null;
            listener.startTextHighlightAnimator();
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Each subclass returns a String or null from doInBackground, which this cast relies on.
        deliverResult((String) result);
    }
}
