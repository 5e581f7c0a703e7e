/*
 * Lets a caller wait for one work item to finish. onExecuted compares the reported
 * WorkGenerationalId with the awaited one and only logs a warning when they differ. On a match it
 * calls remove on the callback, records succeeded and releases the one-count latch, so code
 * holding the latch can await it and then read succeeded.
 */
package app.work.dispatch;

import app.support2.MultiRoleHandler;
import androidx.work.impl.model.WorkGenerationalId;

import java.util.concurrent.CountDownLatch;

import androidx.work.Logger;

// 等待指定 WorkSpec 的执行结果
public final class ExecutionListener implements androidx.work.impl.ExecutionListener {

    /**
     * TAG 标签。
     */
    public static final String TAG = Logger.tagWithPrefix("WorkSpecExecutionListener");
    public final WorkGenerationalId workSpecId;
    public final CountDownLatch latch;
    public final MultiRoleHandler callback;
    public boolean succeeded;

    public ExecutionListener(WorkGenerationalId workSpecId,
            MultiRoleHandler callback) {
        this.workSpecId = workSpecId;
        this.callback = callback;
        // A count of one means the first matching notification releases every waiter; later
        // matching calls find the latch already at zero.
        this.latch = new CountDownLatch(1);
        this.succeeded = false;
    }
    @Override
    public final void onExecuted(WorkGenerationalId workSpecId, boolean succeeded) {
        if (!this.workSpecId.equals(workSpecId)) {
            // 忽略。
            Logger.get().warning(ExecutionListener.TAG,
                    "Notified for "
                    + workSpecId
                    + ", but was looking for "
                    + this.workSpecId);
        } else {
            callback.remove(workSpecId);
            // Written before countDown, so a thread that returns from await on the latch sees this
            // value.
            this.succeeded = succeeded;
            this.latch.countDown();
        }
    }
}
