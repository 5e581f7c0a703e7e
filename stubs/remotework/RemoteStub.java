// Stand-in for androidx.work:work-multiprocess's IListenableWorkerImpl.Stub.Proxy (not served to
// this build).
package remotework;

import android.os.IBinder;

/** Client side of the remote worker service: calls go through {@link #remote}. */
public class RemoteStub implements RemoteService {
    public final IBinder remote;

    public RemoteStub(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
