package mainthread;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

/** Holds the scheduler that runs work on Android's main thread, for delivering results to the UI. */
public final class MainSchedulerHolder {
    /** RxAndroid's main-thread scheduler, made once and shared. */
    public static final Scheduler scheduler = AndroidSchedulers.mainThread();

    private MainSchedulerHolder() {
    }
}
