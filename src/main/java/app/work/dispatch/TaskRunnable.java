/*
 * Bundles many unrelated small jobs into one Runnable: kind picks the job, and arg1 to arg3 carry
 * its inputs, whose types differ per kind and are cast in run. The jobs cover WorkManager
 * scheduling, constraint proxy components, a header fling animation, throttled crash report
 * sending, settings callbacks, document export, editor engine release, Callable results posted to
 * a Handler, ML Kit close checks and text editor block rendering. Each kind must be paired with
 * arguments of the matching types, or run fails with ClassCastException.
 */
package app.work.dispatch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.a0_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.ConstraintProxies;

import com.briteto.pdf.viewer.DocumentActivity;
import com.google.android.gms.internal.mlkit_common.zzmm;
import com.google.android.gms.internal.mlkit_common.zzmn;
import com.google.android.gms.internal.mlkit_common.zzmv;
import com.google.android.gms.internal.mlkit_common.zzmw;
import com.google.android.gms.internal.mlkit_common.zzsh;
import com.google.android.gms.internal.mlkit_common.zzsk;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.appbar.AppBarLayout;

import async.QueuedAction;
import behavior.HeaderBehavior;
import callbacks.UpdateCallback;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkManagerImpl;
import content.ContentNode;
import crash.ReportQueue;
import editor.input.EditorController;
import app.editor.BlockRenderTask;
import app.editor.EditState;
import app.editor.NeighborPatcher;
import app.editor.ResizePreviewScheduler;
import app.editor.ResultSupplier;
import app.editor.TextEditController;
import app.editor.TextEditQueue;
import app.jaldetro.engine.EzPdfEditorEngine;
import logging.AppLog;
import mlkit.CloseGuard;
import app.pdf.render.PdfViewBase;
import reports.SessionReport;
import androidx.core.util.Consumer;
import settings.ResultListener;
import settings.SettingsRepository;
import settings.UpdateRequest;
import app.pdf.storage.SettingsResult;
import blocks.GlyphRun;
import blocks.TextBlock;
import androidx.work.Logger;
import androidx.work.impl.utils.PackageManagerHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch in run; kinds 0 to 13 each have their own case, and every other value
     * reaches the default branch.
     */
    public final int kind;
    public Object arg1;
    public Object arg2;
    public Object arg3;

    /**
     * Kind 8 with all three arguments null, so the Callable, the Consumer and the Handler must be
     * set on arg1, arg2 and arg3 before run.
     */
    public TaskRunnable() {
        kind = 8;
    }

    /**
     * The marker flag is neither stored nor used.
     */
    public TaskRunnable(int kind, Object arg1, Object arg2, Object arg3, boolean marker) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Mind the order: the first parameter becomes arg3, so new TaskRunnable(dispatcher, database,
     * id, 0) puts database in arg1 and id in arg2.
     */
    public TaskRunnable(Object arg3, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.arg3 = arg3;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Kind 6: fileName goes to arg2 and later becomes pendingExportDetail, while documentName goes
     * to arg1 and becomes pendingExportLabel.
     */
    public TaskRunnable(DocumentActivity activity, String fileName, String documentName) {
        kind = 6;
        arg3 = activity;
        arg2 = fileName;
        arg1 = documentName;
    }

    @Override
    public final void run() {
        switch (kind) {
            // arg1 is the WorkDatabase, arg2 the work spec id and arg3 the GcmDispatcher; after
            // the spec is marked, the configured schedulers run against the manager's database.
            case 0: {
                ((WorkDatabase) arg1).workSpecDao().markWorkSpecScheduled((String) arg2, -1L);
                WorkManagerImpl workManager = ((GcmDispatcher) arg3).workManager;
                Schedulers.schedule(workManager.getConfiguration(), workManager.getWorkDatabase(), workManager.getSchedulers());
                break;
            }
            // arg3 is the broadcast's PendingResult, arg2 the Context and arg1 the Intent that
            // carries four enable flags.
            case 1: {
                final BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) arg3;
                Context context = (Context) arg2;
                Intent intent = (Intent) arg1;
                try {
                    // A missing extra counts as false, so the matching proxy component is
                    // disabled.
                    boolean bl = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean bl2 = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean bl3 = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean bl4 = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    String string2 = "Updating proxies: (BatteryNotLowProxy (" + bl + "), BatteryChargingProxy (" + bl2 + "), StorageNotLowProxy (" + bl3 + "), NetworkStateProxy (" + bl4 + "), ";
                    Logger.get().debug(ConstraintProxies.TAG, string2);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxies.BATTERY_NOT_LOW, bl);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxies.BATTERY_CHARGING, bl2);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxies.STORAGE_NOT_LOW, bl3);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxies.NETWORK_STATE, bl4);
                    return;
                } finally {
                    // Runs even when enabling a component throws, so the pending broadcast is
                    // finished on every path.
                    pendingResult.finish();
                }
            }
            // One frame of a header fling, with the CoordinatorLayout in arg1, the header view in
            // arg2 and the HeaderBehavior in arg3.
            case 2: {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) arg1;
                HeaderBehavior headerBehavior = (HeaderBehavior) arg3;
                View view = (View) arg2;
                // Without a view or a scroller nothing is applied, and the animation stops because
                // nothing reposts it.
                if (view != null && headerBehavior.scroller != null) {
                    // 计算滚动
                    if (headerBehavior.scroller.computeScrollOffset()) {
                        // 应用滚动
                        headerBehavior.setHeaderTopBottomOffset(coordinatorLayout, view, headerBehavior.scroller.getCurrY());
                        // Reposting itself runs the next step on the next animation frame, until
                        // the scroller reports that it has finished.
                        view.postOnAnimation(this);
                    } else {
                        // Once the scroller has finished, the final state is applied through the
                        // behavior instead of reposting.
                        headerBehavior.onFlingFinished(coordinatorLayout, view);
                    }
                }
                break;
            }
            // Sends one crash report, resets the dropped counter, and then blocks this thread for
            // a backoff delay.
            case 3: {
                ReportQueue queue = (ReportQueue) arg3;
                SessionReport report = (SessionReport) arg1;
                queue.sendReport(report, (TaskCompletionSource) arg2);
                ((AtomicInteger) queue.counter.dropped).set(0);
                // Milliseconds per allowed report; for a ratePerMinute of 10 this is 6000.
                double interval = 60000.0 / queue.ratePerMinute;
                // 延迟 = (60000 / ratePerMinute) * base ^ calcStep()，最多一小时
                double delay = Math.min(3.6E06, Math.pow(queue.base, queue.calcStep()) * interval);
                // With base 2 and calcStep 3 the delay is 8 × 6000 = 48000 ms, logged as 48.00 s;
                // any product above 3600000 ms is capped there.
                String message = "Delay for: " + String.format(Locale.US, "%.2f", delay / 1000.0)
                        + " s for report: " + report.sessionId;
                // The message is always built, but it is only logged when debug logging for this
                // tag is enabled.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", message, null);
                }
                // An interrupt ends the wait early; the exception is dropped and the case ends
                // normally.
                try {
                    // 等待该时间
                    Thread.sleep((long) delay);
                } catch (InterruptedException e) {}
                break;
            }
            // Both settings cases delegate to static SettingsRepository methods, with the
            // repository in arg1, the payload in arg2 and the listener or callback in arg3.
            case 4:
                SettingsRepository.onResult((SettingsRepository) arg1, (SettingsResult) arg2, (ResultListener) arg3);
                break;
            case 5:
                SettingsRepository.onUpdate((SettingsRepository) arg1, (UpdateRequest) arg2, (UpdateCallback) arg3);
                break;
            // Stores both strings on the activity before the create-document request starts, then
            // requests a new document named after docTitle with a -protected suffix, passing 7 as
            // the request code.
            case 6: {
                DocumentActivity activity = (DocumentActivity) arg3;
                activity.pendingExportDetail = (String) arg2;
                activity.pendingExportLabel = (String) arg1;
                DocumentActivity.requestCreateDocument(activity, 7,
                        DocumentActivity.withSuffix(activity.docTitle, "-protected"));
                break;
            }
            // Releases the direct editing engine only while the editor in arg1 is still the one
            // recorded as releasedEditor on the view.
            case 7: {
                EzPdfEditorEngine engine;
                // Holding the view's lock makes the check and the clearing of releasedEditor,
                // directEngine and directEngineOwner one step, so only one caller can take the
                // engine.
                synchronized ((PdfViewBase) arg3) {
                    EditorController expected = (EditorController) arg1;
                    engine = null;
                    if (((PdfViewBase) arg3).releasedEditor == expected) {
                        ((PdfViewBase) arg3).releasedEditor = null;
                        // 取会话，让后面释放可以拿到
                        engine = ((PdfViewBase) arg3).directEngine;
                        ((PdfViewBase) arg3).directEngine = null;
                        ((PdfViewBase) arg3).directEngineOwner = null;
                    }
                }
                // close runs outside the lock, so threads waiting on the view are not held by a
                // slow release; a failure is only logged, and the Runnable in arg2 runs afterwards
                // whether or not an engine was taken.
                if (engine != null) {
                    try {
                        engine.close();
                    } catch (Throwable ignored) {
                        Log.e("DirectPdfEditor", "engine release failed", ignored);
                    }
                }
                ((Runnable) arg2).run();
                break;
            }
            // Calls the Callable on the current thread and hands its result to the Consumer on the
            // Handler's thread; if call throws, the Consumer receives null.
            case 8: {
                Object obj = null;
                try {
                    obj = ((Callable) arg1).call();
                } catch (Exception e) {}
                Consumer consumer = (Consumer) arg2;
                // Copied into a final local so that the lambda can capture it.
                final Object result = obj;
                // 交给 Handler 所在线程处理结果
                ((Handler) arg3).post(() -> consumer.accept(result));
                break;
            }
            // Forwards a service connection callback with the component name in arg1 and the
            // binder in arg2.
            case 9:
                ((ServiceConnection) arg3).onServiceConnected((ComponentName) arg1, (IBinder) arg2);
                break;
            // Checks an ML Kit close guard: if closed is still false, it logs the leak and passes
            // an event to zzsh.zzd with HANDLE_LEAKED. The a0_2 in arg3 runs in both cases.
            case 10: {
                CloseGuard closeGuard = (CloseGuard) arg1;
                zzsh zzsh = (zzsh) arg2;
                a0_2 runnableDispatcher = (a0_2) arg3;
                if (!closeGuard.closed.get()) {
                    String name = closeGuard.name;
                    Log.e("MlKitCloseGuard", name + " has not been closed");
                    zzmw event = new zzmw();
                    zzmn details = new zzmn();
                    details.zzb(zzmm.zzb(1));
                    event.zzh(details.zzc());
                    zzsh.zzd(zzsk.zzf(event), zzmv.HANDLE_LEAKED);
                }
                runnableDispatcher.run();
                break;
            }
            // Runs the ResultSupplier and posts its outcome to the TextEditQueue as QueuedAction
            // kind 7 carrying this runnable; a throwing task is logged, and null is posted
            // instead.
            case 11: {
                Object operation;
                try {
                    // 执行任务
                    operation = ((ResultSupplier) arg1).run();
                } catch (Throwable throwable) {
                    AppLog.log("serialized document task failed: " + throwable.getMessage());
                    operation = null;
                }
                // 把结果交给 TextEditQueue
                ((TextEditQueue) arg3).postTask(new QueuedAction(7, this, operation));
                break;
            }
            // Applies rendered block bitmaps to the edit state's caches: arg1 holds one bitmap or
            // null for each entry of task.blocks, arg2 an optional dragged highlight bitmap and
            // arg3 the BlockRenderTask.
            case 12: {
                ArrayList bitmaps = (ArrayList) arg1;
                Bitmap finalHighlight = (Bitmap) arg2;
                BlockRenderTask task = (BlockRenderTask) arg3;
                TextBlock block = task.block;
                ArrayList blocks = task.blocks;
                NeighborPatcher patcher = task.owner;
                int index = 0;
                patcher.neighborPatched = false;
                EditState state = patcher.state;
                boolean sameActiveBlock;
                TextBlock activeBlock;
                // True only when exactly one block is active and it is the task's block, compared
                // by page index and block index.
                if (state.activeBlock != null && !state.hasMultipleBlocks()
                        && (activeBlock = patcher.state.activeBlock).pageIndex == block.pageIndex
                        && activeBlock.blockIndex == block.blockIndex) {
                    sameActiveBlock = true;
                } else {
                    sameActiveBlock = false;
                }
                EditState selectionState = patcher.state;
                // Results are kept only while there is a selection, a non-empty block rectangle or
                // the same active block; otherwise control falls through to the discard path
                // below.
                if (selectionState.hasSelection || !selectionState.blockRect.isEmpty() || sameActiveBlock) {
                    EditState editState = patcher.state;
                    TextBlock current = editState.activeBlock;
                    if (current != null) {
                        int currentPage = current.pageIndex;
                        int blockPage = block.pageIndex;
                        // The active block must be the task's block; if it is not, the bitmaps are
                        // discarded as well.
                        if (currentPage == blockPage && current.blockIndex == block.blockIndex) {
                            int cacheVersion = editState.cacheVersion;
                            // cacheVersion records the page whose bitmaps are cached, and a
                            // negative value skips the clear; bitmaps cached for another page are
                            // cleared before these are added.
                            if (cacheVersion >= 0 && cacheVersion != blockPage) {
                                editState.clearBitmapCache(true);
                            }
                            int added = 0;
                            // bitmapCache, rectCache and runCache grow together, so position i in
                            // each list describes the same block. Example: blocks 4, 5 and 6
                            // arrive with bitmaps b0, null and b2, and block 6 is already cached.
                            // Then b0 is added, 5 leaves patchedIndices, b2 is recycled, and added
                            // ends at 1.
                            for (int idx = 0; idx < bitmaps.size(); idx++) {
                                Bitmap bitmap = (Bitmap) bitmaps.get(idx);
                                if (bitmap == null) {
                                    patcher.patchedIndices.remove(((TextBlock) blocks.get(idx)).blockIndex);
                                } else if (patcher.state.runCache.contains(((TextBlock) blocks.get(idx)).blockIndex)) {
                                    // This block is already cached, so the new bitmap is freed
                                    // rather than stored twice.
                                    bitmap.recycle();
                                } else {
                                    patcher.state.bitmapCache.add(bitmap);
                                    patcher.state.rectCache.add((RectF) task.rects.get(idx));
                                    patcher.state.runCache.add(Integer.valueOf(((TextBlock) blocks.get(idx)).blockIndex));
                                    added++;
                                }
                            }
                            if (added > 0) {
                                // The cache is tagged with the first block's page.
                                patcher.state.cacheVersion = ((TextBlock) blocks.get(0)).pageIndex;
                            }
                            if (finalHighlight != null) {
                                Bitmap layoutBitmap = patcher.state.layoutBitmap;
                                // The old highlight is recycled unless it is the very bitmap being
                                // installed or is already recycled, because recycling the incoming
                                // bitmap would leave layoutBitmap unusable.
                                if (layoutBitmap != null && layoutBitmap != finalHighlight && !layoutBitmap.isRecycled()) {
                                    patcher.state.layoutBitmap.recycle();
                                }
                                patcher.state.layoutBitmap = finalHighlight;
                                // Records where the highlight belongs: layoutBlockA gets the page
                                // index and layoutBlockB the block index.
                                patcher.state.layoutRect.set(task.rect);
                                patcher.state.layoutBlockB = block.blockIndex;
                                patcher.state.layoutBlockA = block.pageIndex;
                            }
                            AppLog.log("originNeighborPatch captured=" + added + "/" + blocks.size() + " dragged=" + (finalHighlight != null));
                            // Redraws only when a bitmap was cached or a highlight was installed.
                            if (added > 0 || finalHighlight != null) {
                                patcher.page.invalidate();
                            }
                            if (task.includeRect) {
                                patcher.patchNeighbors();
                            }
                            // The bitmaps now belong to the state, so the discard path below must
                            // be skipped.
                            return;
                        }
                    }
                }
                // Discard path: nothing keeps these bitmaps, so each one and the highlight are
                // recycled to free their pixel memory, and every block's index is removed from
                // patchedIndices.
                for (int idx = 0; idx < bitmaps.size(); idx++) {
                    Bitmap bitmap = (Bitmap) bitmaps.get(idx);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                if (finalHighlight != null && !finalHighlight.isRecycled()) {
                    finalHighlight.recycle();
                }
                // Reuses index, which is still 0 from its declaration.
                for (; index < blocks.size(); index++) {
                    patcher.patchedIndices.remove(((TextBlock) blocks.get(index)).blockIndex);
                }
                break;
            }
            // Runs three refreshes in order: the resize preview, the neighbor patching and then
            // the content node.
            case 13:
                ((ResizePreviewScheduler) arg1).schedulePreview();
                ((NeighborPatcher) arg2).patchNeighbors();
                ((ContentNode) arg3).refresh();
                break;

            // Covers every kind not listed above, such as 14 and higher: it reads the glyph runs
            // of the TextBlock in arg2 from the engine in arg1 and posts them to the controller's
            // task queue as QueuedAction kind 10.
            default: {
                // 获取文本块的运行信息
                final GlyphRun[] runs = ((EzPdfEditorEngine) arg1).getBlockSpans((TextBlock) arg2);
                final TextEditController controller = (TextEditController) arg3;
                // 把结果交给 TextEditQueue 处理
                controller.taskQueue.postTask(new QueuedAction(10, this, runs));
            }
        }
    }
}
