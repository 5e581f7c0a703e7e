// Stand-in for androidx.work:work-multiprocess's IListenableWorkerImpl (not served to this build).
package remotework;

import android.os.IInterface;

/** The remote process's worker service. */
public interface RemoteService extends IInterface {
    /** Interface token every call to the service starts with. */
    String DESCRIPTOR = "androidx.work.multiprocess.IListenableWorkerImpl";
}
