// Stand-in for androidx.work:work-multiprocess's ParcelableRemoteWorkRequest (the artifact is not
// served to this build).
package androidx.work.multiprocess.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.WorkerParameters;

/**
 * A request to run one worker class in the remote process: the class name and the id, tags and
 * run attempt of its parameters.
 */
public class ParcelableRemoteWorkRequest implements Parcelable {
    public final String workerClassName;
    public final WorkerParameters workerParameters;

    public ParcelableRemoteWorkRequest(String workerClassName, WorkerParameters workerParameters) {
        this.workerClassName = workerClassName;
        this.workerParameters = workerParameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(workerClassName);
        dest.writeString(workerParameters.getId().toString());
        dest.writeStringList(new java.util.ArrayList<>(workerParameters.getTags()));
        dest.writeInt(workerParameters.getRunAttemptCount());
    }
}
