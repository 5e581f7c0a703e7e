/*
 * Clears the last-published payload kept in the session's primary field, the value JsonTask
 * compares new payloads against.
 */
package app.hierarchy;

import app.support2.MultiHolder;

public final class ClearSessionTask extends ResultAsyncTask {
    public ClearSessionTask(MultiHolder session) {
        super(session);
    }

    @Override
    public Object doInBackground(Object[] params) {
        session.primary = null;
        return null;
    }
}
