// Stand-in for androidx.work:work-multiprocess's IWorkManagerImplCallback (not served to this build).
package remotework;

import android.os.IInterface;

/** The binder callback through which the remote process answers a work request. */
public interface RemoteResultCallback extends IInterface {
    void onSuccess(byte[] response);

    void onFailure(String error);
}
