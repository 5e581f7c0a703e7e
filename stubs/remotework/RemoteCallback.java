// Stand-in for androidx.work:work-multiprocess's RemoteDispatcher (not served to this build).
package remotework;

import android.os.IInterface;

/** Sends one request to a bound remote service; the answer comes through the callback. */
public interface RemoteCallback {
    void sendRemoteWorkRequest(IInterface service, RemoteResultCallback callback);
}
