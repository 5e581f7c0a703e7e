/*
 * Handles a start request for one work spec on the WorkManager side. startWork runs a TaskRunnable
 * of kind 0 inside a Room transaction on the work database, which marks the spec as scheduled and
 * runs the configured schedulers, and then logs success. The constructor builds a MultiRoleHandler
 * over fresh StartStopTokens and a TaskHandler over the manager's processor and task executor.
 */
package app.work.dispatch;

import androidx.work.impl.StartStopTokens;
import androidx.work.impl.WorkManagerImpl;
import app.support2.MultiRoleHandler;
import app.support2.TaskHandler;

import androidx.room.RoomDatabase;

import androidx.work.impl.utils.WorkTimer;

import androidx.work.Logger;

public final class GcmDispatcher {

    /**
     * TAG 标签。
     */
    public static final String TAG = Logger.tagWithPrefix("WrkMgrGcmDispatcher");

    public final WorkManagerImpl workManager;

    public final WorkTimer store;

    public final TaskHandler executor;

    public final MultiRoleHandler scheduler;

    public GcmDispatcher(WorkManagerImpl workManager,
            WorkTimer store) {
        this.scheduler = new MultiRoleHandler(new StartStopTokens());
        this.workManager = workManager;
        this.store = store;
        this.executor = new TaskHandler(
                workManager.getProcessor(),
                    workManager.getWorkTaskExecutor());
    }

    // 在事务中标记 WorkSpec 后返回成功
    public final void startWork(String workSpecId) {
        RoomDatabase database = workManager.getWorkDatabase();
        Runnable command = new TaskRunnable(this, database, workSpecId, 0);
        // Both steps run in one transaction; an exception thrown inside propagates out of
        // runInTransaction and skips the log below.
        database.runInTransaction(command);
        Logger.get().debug(TAG, "Returning RESULT_SUCCESS for WorkSpec ".concat(workSpecId));
    }
}
