// Stand-in for WorkManager's deduplicating mapped LiveData (LiveDataUtils, package-private in
// work-runtime): only what its mapping runnable (app.tasks2.TaskRunnable kind 13) uses.
package derived;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;

public final class DerivedValue {
    public final Object lock = new Object();
    public final Function mapper;
    /** The last mapped value posted, or null before the first. */
    public Object value;
    public final MutableLiveData output = new MutableLiveData();

    public DerivedValue(Function mapper) {
        this.mapper = mapper;
    }
}
