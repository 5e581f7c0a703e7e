/*
 * Carries out one small deferred task, chosen by kind, using two untyped operands. Callers build
 * an instance and hand it to a thread, executor or Handler, and run() does the work later. The
 * branches cover many areas: delivering a future's result, running executor jobs, timeouts in the
 * billing client, video player messages, activity recreation, editor reset and camera frame
 * polling. Each branch casts target and argument to its own types, so a mismatched pair fails with
 * ClassCastException only when run() executes. Kinds 26 and 27 post the same instance to their
 * Handler again while their session stays enabled, which forms a polling loop.
 */
package app.tasks2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.a0_2;
import androidx.room.TransactionExecutor;

import app.util3.AcknowledgeListener;
import app.util3.BillingClientImpl;
import app.util3.ExportResult;
import app.util3.ProductDetailsResponseListener;
import app.util3.PurchasesResponseListener;
import app.util3.Snapshot;

import blocks.Block;

import app.camera.BaseCameraSession;
import app.camera.CaptureJob;
import app.camera.DualReaderCameraSession;
import app.camera.SingleReaderCameraSession;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzca;
import com.google.android.gms.internal.play_billing.zzjs;
import com.ixronia.doc.scanner.view.DocumentCameraView;
import com.syromex.pdf.editor.ui.chrome.widget.DockBar;

import compat.LifecycleCallbacks;
import compat.RecreatorReflection;

import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

import content.ContentNode;

import derived.DerivedValue;

import dispatch.LoaderConfig;

import drawing.DrawOnceListener;

import app.editor.EditState;

import events.PendingPost;
import events.PostResultCallback;

import executor.RequestHolder;

import fonts.FontHolder;

import format.WidgetRegistry;

import futures.Logger2;

import imaging.YuvConverter;

import editor.input.EditorController;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import kotlinx.coroutines.Job;

import session.HideProcessingTask;

import loading.ResourceLoader;

import androidx.work.Logger;

import app.pages.PageThumbnailLoadTask;

import player.VideoPlayerController;

import app.dispatch.ReaderAction;

import scheduling.WorkSchedulerHost;

import app.support2.ActionCallback;
import app.support2.MultiHolder;
import app.support2.MultiRoleHandler;
import shared.TaggedHolder;
import app.support2.TaskHandler;
import androidx.work.impl.model.WorkSpec;

import blocks.GlyphRun;

import com.bumptech.glide.util.Util;

import androidx.work.impl.constraints.WorkConstraintsTrackerKt;
import androidx.work.impl.model.WorkSpecKt;

import androidx.core.provider.FontsContractCompat;


import app.pdf.render.DocumentOpenTask;
import app.pdf.render.PdfViewBase;
import app.pdf.render.ReaderGestureHandler;

import work.BlockMessage;
import work.TextMeasurer;

// Runs one of several small tasks; kind selects the task, target and argument are its operands.
public final class TaskRunnable implements Runnable {

    /**
     * Values 0 to 28 each select their own branch in run(). Any other value, negative ones
     * included, falls to the default branch, which treats target as a Consumer and feeds it the
     * argument.
     */
    public final int kind;
    /**
     * Neither operand has a fixed type or nullability rule. Which cast applies, and whether null
     * is tolerated, depends entirely on kind.
     */
    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The form the posting objects use: the poster itself comes first and becomes the argument,
     * the value it hands over becomes the target, and kind comes last (for example
     * new TaskRunnable(dockBar, false, mode, 2)). The boolean only tells this overload apart and
     * is not stored.
     */
    public TaskRunnable(Object argument, boolean marker, Object target, int kind) {
        this(kind, target, argument);
    }

    /**
     * Used by kind 14. Here argument is the task to run and target is the TransactionExecutor that
     * must be told to move on once the task finishes.
     */
    private void runAndRelease() {
        try {
            Runnable task = (Runnable) argument;
            task.run();
        } finally {
            // The executor's next task is scheduled (under its own lock) even when the task throws.
            // The exception still propagates afterwards.
            ((TransactionExecutor) target).scheduleNext();
        }
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean captureScheduled = false;
        WorkSpec record = null;
        switch (kind) {
            case 0: {
                // argument receives the outcome and target is the future. The future is expected
                // to be complete already, or at least safe to wait on, because Logger2.getResult
                // is called on the current thread.
                HideLoadingRunnable callback = (HideLoadingRunnable) argument;
                ListenableFuture future = (ListenableFuture) target;
                Object value;
                try {
                    // ExecutionException is unwrapped so the callback sees the task's own failure,
                    // and any other throwable is passed on as it is. onSuccess sits outside the
                    // try, so an exception thrown inside onSuccess is not turned into an onFailure
                    // call.
                    value = Logger2.getResult(future);
                } catch (ExecutionException e) {
                    callback.onFailure(e.getCause());
                    break;
                } catch (Throwable t) {
                    callback.onFailure(t);
                    break;
                }
                callback.onSuccess(value);
                break;
            }
            case 1: {
                RequestHolder holder = (RequestHolder) argument;
                // The policy is set on whatever thread runs this and is never restored. Any
                // network access on that thread afterwards, including in later jobs, kills the
                // process.
                if (holder.strictNetwork) {
                    StrictMode.setThreadPolicy(
                            new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }
                try {
                    Runnable task = (Runnable) target;
                    task.run();
                } catch (Throwable t) {
                    if (Log.isLoggable("GlideExecutor", 6)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", t);
                    }
                }
                break;
            }
            case 2: {
                DockBar dock = (DockBar) argument;
                ReaderAction active = dock.activeMode;
                ReaderAction expected = (ReaderAction) target;
                // This is a reference comparison. The mode is applied again only if the dock still
                // holds the same ReaderAction object that was captured when the task was posted;
                // if the mode changed in between, nothing happens.
                if (active == expected) {
                    dock.setActiveMode(expected);
                    break;
                }
                break;
            }
            case 3: {
                // target is the WorkSpec and argument is the host whose scheduler receives it. The
                // log line is written first.
                Logger.get()
                        .debug(WorkSchedulerHost.TAG,
                                "Scheduling work " + ((WorkSpec) target).id);
                WorkSchedulerHost host = (WorkSchedulerHost) argument;
                host.scheduler.schedule((WorkSpec) target);
                break;
            }
            case 4: {
                ActionCallback layout = (ActionCallback) argument;
                ((ViewGroup) layout.container).removeView((View) target);
                break;
            }
            case 5: {
                LifecycleCallbacks multicast = (LifecycleCallbacks) target;
                // This only stores argument as the listener; nothing is invoked.
                multicast.listener = argument;
                break;
            }
            case 6: {
                Application application = (Application) target;
                application.unregisterActivityLifecycleCallbacks((LifecycleCallbacks) argument);
                break;
            }
            case 7: {
                Object activityThread = target;
                Object token = argument;
                try {
                    // The method that takes a reason string is preferred when it was found.
                    // Otherwise the legacy one is used, and both receive the token and false.
                    Method stopWithReason = RecreatorReflection.stopWithReason;
                    if (stopWithReason != null) {
                        stopWithReason.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        RecreatorReflection.stopLegacy.invoke(activityThread, token, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only an exact RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses and other messages are dropped without a log, while
                    // other throwables, such as InvocationTargetException from the reflective
                    // call, are logged.
                    if (e.getClass() != RuntimeException.class) {
                        break;
                    }
                    String message = e.getMessage();
                    if (message == null) {
                        break;
                    }
                    if (message.startsWith("Unable to stop")) {
                        throw e;
                    }
                    break;
                } catch (Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
                break;
            }
            case 8: {
                VideoPlayerController controller = (VideoPlayerController) argument;
                // Kinds 8, 9 and 10 share one shape: prepare the controller, then read its
                // handler. If the handler is still null, the texture, holder or status is dropped.
                // The numbers 111, 110 and 107 are the message codes that tell the handler which
                // payload it got.
                VideoPlayerController.prepare(controller);
                if (VideoPlayerController.getHandler(controller) != null) {
                    SurfaceTexture texture = (SurfaceTexture) target;
                    VideoPlayerController.getHandler(controller).obtainMessage(111, texture).sendToTarget();
                }
                break;
            }
            case 9: {
                VideoPlayerController controller = (VideoPlayerController) argument;
                VideoPlayerController.prepare(controller);
                if (VideoPlayerController.getHandler(controller) != null) {
                    SurfaceHolder holder = (SurfaceHolder) target;
                    VideoPlayerController.getHandler(controller).obtainMessage(110, holder).sendToTarget();
                }
                break;
            }
            case 10: {
                VideoPlayerController controller = (VideoPlayerController) argument;
                VideoPlayerController.prepare(controller);
                if (VideoPlayerController.getHandler(controller) != null) {
                    Object status = target;
                    VideoPlayerController.getHandler(controller).obtainMessage(107, status).sendToTarget();
                }
                break;
            }
            case 11: {
                TaskHandler scope = (TaskHandler) target;
                // target is polled for one pending post, which argument then receives. An empty
                // poll is an error, not a no-op.
                PendingPost post = scope.poll();
                if (post == null) {
                    throw new IllegalStateException("No pending post available");
                }
                PostResultCallback agent = (PostResultCallback) argument;
                agent.deliver(post);
                break;
            }
            case 12: {
                ResourceLoader loader = (ResourceLoader) argument;
                // The measurer is looked up under the registry's lock, and its record is copied
                // into the local declared before the switch. The lock is released before any work
                // on the loader starts.
                BlockMessage scratch = loader.owner.registry;
                String address = (String) target;
                synchronized (scratch.lock) {
                    TextMeasurer measurer = scratch.find(address);
                    if (measurer != null) {
                        record = measurer.record;
                    }
                }
                // Records without constraints, or an address with no measurer, are ignored.
                if (record != null && record.hasConstraints()) {
                    ResourceLoader loader2 = (ResourceLoader) argument;
                    Object lock = loader2.lock;
                    synchronized (lock) {
                        // The record and its listening job are stored under the same generational
                        // id, inside one block that holds the loader's lock. Other holders of that
                        // lock therefore see both maps change together.
                        loader2.trackedRecords.put(WorkSpecKt.generationalId(record), record);
                        ResourceLoader owner = (ResourceLoader) argument;
                        LoaderConfig config = (LoaderConfig) owner.config;
                        Job job = WorkConstraintsTrackerKt.listen(owner.tracker, record, config.dispatcher, owner);
                        ((ResourceLoader) argument).jobs.put(WorkSpecKt.generationalId(record), job);
                    }
                }
                break;
            }
            case 13: {
                DerivedValue state = (DerivedValue) argument;
                synchronized (state.lock) {
                    // The mapped value is posted only when it differs from the cache. For example,
                    // cache null and source "a" posts "a"; cache "a" and source "a" posts nothing;
                    // cache "a" and source null posts null; cache null and source null posts
                    // nothing.
                    Object source = state.mapper.apply(target);
                    DerivedValue derived = (DerivedValue) argument;
                    Object cached = derived.value;
                    if (cached == null && source != null) {
                        derived.value = source;
                        derived.output.postValue(source);
                    } else if (cached != null && !cached.equals(source)) {
                        DerivedValue changed = (DerivedValue) argument;
                        changed.value = source;
                        changed.output.postValue(source);
                    }
                }
                break;
            }
            case 14: {
                runAndRelease();
                break;
            }
            case 15: {
                // unblockHardwareBitmaps must run on the main thread, which the assertion checks
                // before the call. After that, the draw listener (target) removes itself, and the
                // queued entries are discarded.
                HardwareConfigState holder = HardwareConfigState.getInstance();
                Util.assertMainThread();
                holder.unblockHardwareBitmaps();
                ((DrawOnceListener) argument).state.done = true;
                ((DrawOnceListener) argument).view.getViewTreeObserver().removeOnDrawListener((DrawOnceListener) target);
                ((DrawOnceListener) argument).state.pending.clear();
                break;
            }
            case 16: {
                PageThumbnailLoadTask thumbnail = (PageThumbnailLoadTask) argument;
                Object tagObj = ((ImageView) thumbnail.target).getTag();
                // The bitmap is applied only if the ImageView's tag still equals the task's width.
                // For example, tag 240 with width 240 sets the image, but tag 320 leaves the view
                // alone. A null bitmap keeps whatever image is already shown.
                if (tagObj instanceof Integer && (Integer) tagObj == thumbnail.width) {
                    Bitmap bitmap = (Bitmap) target;
                    if (bitmap != null) {
                        ((ImageView) thumbnail.target).setImageBitmap(bitmap);
                    }
                }
                break;
            }
            case 17: {
                BillingClientImpl manager = (BillingClientImpl) target;
                PurchasesResponseListener callback = (PurchasesResponseListener) argument;
                // Kinds 17, 19 and 21 answer a listener after a timeout. Each logs the failure
                // with its own code (9, 3 or 7) and EXECUTE_ASYNC_TIMEOUT, then reports
                // SERVICE_TIMEOUT to the listener.
                zzjs status = zzjs.EXECUTE_ASYNC_TIMEOUT;
                Snapshot notFound = ExportResult.SERVICE_TIMEOUT;
                manager.logFailure(9, status, notFound);
                callback.onPurchasesResponse(notFound, zzca.zzk());
                break;
            }
            case 18: {
                BillingClientImpl manager = (BillingClientImpl) target;
                Snapshot result = (Snapshot) argument;
                if (manager.listener != null) {
                    // With no listener registered, the update is logged and dropped.
                    manager.listener.onPurchasesUpdated(result, null);
                } else {
                    zzc.zzn("BillingClient", "No valid listener is set in BroadcastManager");
                }
                break;
            }
            case 19: {
                BillingClientImpl manager = (BillingClientImpl) target;
                AcknowledgeListener dispatcher = (AcknowledgeListener) argument;
                zzjs status = zzjs.EXECUTE_ASYNC_TIMEOUT;
                Snapshot notFound = ExportResult.SERVICE_TIMEOUT;
                manager.logFailure(3, status, notFound);
                dispatcher.onPurchaseAcknowledged(notFound);
                break;
            }
            case 20: {
                Future<?> task = (Future<?>) target;
                // If the task already finished or was cancelled, this is a no-op. Otherwise it is
                // cancelled with interruption, and the optional timeout action runs on this
                // thread.
                if (!task.isDone() && !task.isCancelled()) {
                    Runnable onTimeout = (Runnable) argument;
                    task.cancel(true);
                    zzc.zzn("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                        break;
                    }
                }
                break;
            }
            case 21: {
                BillingClientImpl manager = (BillingClientImpl) target;
                ProductDetailsResponseListener consumer = (ProductDetailsResponseListener) argument;
                zzjs status = zzjs.EXECUTE_ASYNC_TIMEOUT;
                Snapshot notFound = ExportResult.SERVICE_TIMEOUT;
                manager.logFailure(7, status, notFound);
                consumer.onProductDetailsResponse(notFound,
                        new MultiRoleHandler(18, zzca.zzk(), zzca.zzk()));
                break;
            }
            case 22: {
                TaskHandler manager = (TaskHandler) target;
                Snapshot payload = (Snapshot) argument;
                try {
                    BillingClientImpl conn = (BillingClientImpl) manager.secondary;
                    // Any throwable from the setup listener is logged here instead of propagating
                    // to the thread that runs this.
                    conn.stateListener.onBillingSetupFinished(payload);
                } catch (Throwable t) {
                    zzc.zzo("BillingClient", "Exception calling onBillingSetupFinished.", t);
                }
                break;
            }
            case 23: {
                Handler handler = ((DocumentActivity) argument).handler;
                // Posts a new runnable built from this instance and 26 to the activity's handler,
                // so the work runs on that handler's thread.
                handler.post(new a0_2(this, 26));
                break;
            }
            case 24: {
                DocumentOpenTask task = (DocumentOpenTask) argument;
                Block result = (Block) target;
                String message;
                // Success requires a non-null result with no error string. Both a null result and
                // a non-null error lead to the failure message.
                if (result != null && (String) result.error == null) {
                    Context context = task.activity;
                    Resources res = context.getResources();
                    Object extra = result.name;
                    int count = result.count;
                    // count is passed twice: once to pick the plural form and once as a format
                    // argument, after the name.
                    message = res.getQuantityString(R.plurals.chrome_font_pack_installed, count, (String) extra, count);
                } else {
                    Context context = task.activity;
                    String reason = result != null ? (String) result.error : null;
                    if (reason != null) {
                        // For example, an error of "  disk full " becomes "disk full", while an
                        // error of "   " becomes null and falls back to the unknown-reason string.
                        String trimmed = reason.trim();
                        if (trimmed.length() > 0) {
                            reason = trimmed;
                        } else {
                            reason = null;
                        }
                    }
                    if (reason == null) {
                        Context context2 = task.activity;
                        reason = context2.getString(R.string.chrome_reason_unknown);
                    }
                    message = context.getString(R.string.chrome_font_pack_failed, reason);
                }
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(task.activity, message, 1).show();
                break;
            }
            case 25: {
                PdfViewBase lock = (PdfViewBase) argument;
                EditorController expected = (EditorController) target;
                // Under the view's lock, this checks that the editor captured at posting is still
                // the view's direct editor. If another editor took its place, nothing is reset.
                synchronized (lock) {
                    EditorController current = ((PdfViewBase) argument).directEditor;
                    if (current != expected) {
                        // Breaking here releases the monitor and leaves the switch. The reset
                        // below runs outside the lock.
                        break;
                    }
                }
                ContentNode host = expected.session;
                EditState state = (EditState) host.state;
                state.cancelInput();
                state.setCursorVisible(false);
                state.clearComposing();
                state.clearHighlights();
                // Indices are reset to -1, and counters and flags are cleared.
                state.blockIndex = -1;
                state.lineIndex = -1;
                state.undoStack.clear();
                state.anchorIndex = -1;
                state.anchorLine = -1;
                state.dragging = false;
                state.needsLayout = true;
                state.dragHandle = -1;
                state.scrolled = false;
                state.longPressed = false;
                state.tapCount = 0;
                state.textBuffer.clear();
                // The run and rectangle arrays are replaced with empty arrays, not null.
                GlyphRun[] emptyRuns = new GlyphRun[0];
                state.glyphRuns = emptyRuns;
                RectF[] emptyChars = new RectF[0];
                state.charRects = emptyChars;
                state.selectionStart = -1;
                state.selectionEnd = -1;
                RectF[] emptyLines = new RectF[0];
                state.lineRects = emptyLines;
                state.hasAnchor = false;
                // pageSlot is incremented, not reset.
                state.pageSlot += 1;
                ReaderGestureHandler ui = (ReaderGestureHandler) host.host;
                // Once the state is cleared, the gesture handler is invalidated, the node relays
                // out and notifies, and finally the PDF view is redrawn.
                ui.invalidate();
                host.relayout();
                host.notifyChanged();
                ((PdfViewBase) argument).invalidate();
                break;
            }
            case 26: {
                DualReaderCameraSession camera = (DualReaderCameraSession) argument;
                // argument is the session and target is the Handler the loop runs on. If the
                // session is disabled, the loop ends without posting again.
                if (camera.enabled) {
                    long startedAt = System.nanoTime();
                    ImageReader reader = camera.thumbnailReader;
                    if (reader != null) {
                        Image frame = reader.acquireLatestImage();
                        if (frame != null) {
                            try {
                                DualReaderCameraSession pipeline1 = (DualReaderCameraSession) argument;
                                // Corners from the latest thumbnail frame are passed for smoothing
                                // only while a view is attached. Older queued frames are skipped
                                // by acquireLatestImage.
                                int[] relocated = pipeline1.toNv21(frame);
                                DualReaderCameraSession pipeline2 = (DualReaderCameraSession) argument;
                                TaggedHolder view = pipeline2.viewRef;
                                if (view != null) {
                                    view.smoothDetectedCorners(relocated);
                                }
                            } finally {
                                // The frame is closed even when conversion throws. Such an
                                // exception still leaves run(), which skips posting the next poll
                                // and so ends the loop.
                                frame.close();
                            }
                        }
                    }
                    DualReaderCameraSession session = (DualReaderCameraSession) argument;
                    // enabled is checked again because the session can be disabled while the frame
                    // is being processed.
                    if (session.enabled) {
                        // Nanoseconds become whole milliseconds. For example, a 15 ms poll gives a
                        // 26 ms delay, and a 50 ms poll gives 0 because of the max.
                        long costMs = (System.nanoTime() - startedAt) / 1000000L;
                        // Next poll about 41 ms after this one started.
                        long remaining = Math.max(0L, 41L - costMs);
                        Handler handler = (Handler) target;
                        handler.postDelayed(this, remaining);
                    }
                }
                break;
            }
            case 27: {
                SingleReaderCameraSession camera = (SingleReaderCameraSession) argument;
                if (camera.enabled) {
                    long startedAt = System.nanoTime();
                    ImageReader reader = camera.reader;
                    if (reader != null) {
                        Image frame = reader.acquireLatestImage();
                        if (frame != null) {
                            try {
                                SingleReaderCameraSession pipeline1 = (SingleReaderCameraSession) argument;
                                // The capture request is consumed atomically. Only one frame
                                // serves a given request, and the flag stays true only if the swap
                                // fails.
                                captureScheduled = pipeline1.frameRequested.compareAndSet(true, false);
                                if (captureScheduled) {
                                    TaggedHolder view = ((SingleReaderCameraSession) argument).viewRef;
                                    if (view != null) {
                                        CaptureJob callback = ((DocumentCameraView) view.payload).pendingCapture;
                                        if (callback != null) {
                                            // The pending capture is signalled on the view's main
                                            // handler before conversion starts.
                                            callback.notifySignal(((DocumentCameraView) view.payload).mainHandler,
                                                    new HideProcessingTask(3), null);
                                        }
                                    }
                                    BaseCameraSession pipeline2 = (SingleReaderCameraSession) argument;
                                    // Planes 0, 1 and 2 of a YUV frame are the Y, U and V planes.
                                    Image.Plane[] planes = frame.getPlanes();
                                    ByteBuffer yPlane = planes[0].getBuffer();
                                    int yStride = planes[0].getRowStride();
                                    ByteBuffer uPlane = planes[1].getBuffer();
                                    ByteBuffer vPlane = planes[2].getBuffer();
                                    // The row stride and pixel stride of U are also used for V.
                                    int chromaStride = planes[1].getRowStride();
                                    int chromaPixelStride = planes[1].getPixelStride();
                                    int width = frame.getWidth();
                                    int height = frame.getHeight();
                                    int rotation = pipeline2.rotation;
                                    boolean mirrored = pipeline2.mirrored;
                                    // The session's rotation and mirror flag are applied during
                                    // conversion, with mirrored passed as 1 or 0.
                                    Bitmap bitmap = YuvConverter.toBitmap(
                                            yPlane, yStride, uPlane, vPlane,
                                            chromaStride, chromaPixelStride,
                                            width, height, rotation, mirrored ? 1 : 0);
                                    TaggedHolder receiver = ((SingleReaderCameraSession) argument).viewRef;
                                    if (receiver != null) {
                                        DocumentCameraView cameraView = (DocumentCameraView) receiver.payload;
                                        cameraView.processCapturedBitmap(bitmap);
                                    }
                                } else {
                                    SingleReaderCameraSession pipeline3 = (SingleReaderCameraSession) argument;
                                    // When no capture is pending, the frame feeds corner
                                    // detection, as in kind 26.
                                    if (pipeline3.enabled) {
                                        SingleReaderCameraSession pipeline4 = (SingleReaderCameraSession) argument;
                                        int[] relocated = pipeline4.toNv21(frame);
                                        TaggedHolder view = ((SingleReaderCameraSession) argument).viewRef;
                                        if (view != null) {
                                            view.smoothDetectedCorners(relocated);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A requested capture still gets an answer, without a bitmap.
                                if (captureScheduled) {
                                    TaggedHolder view = ((SingleReaderCameraSession) argument).viewRef;
                                    if (view != null) {
                                        DocumentCameraView cameraView = (DocumentCameraView) view.payload;
                                        cameraView.processCapturedBitmap(null);
                                    }
                                }
                            } finally {
                                frame.close();
                            }
                        }
                    }
                    SingleReaderCameraSession session = (SingleReaderCameraSession) argument;
                    if (session.enabled) {
                        long costMs = (System.nanoTime() - startedAt) / 1000000L;
                        // Next poll about 41 ms after this one started.
                        long remaining = Math.max(0L, 41L - costMs);
                        Handler handler = (Handler) target;
                        handler.postDelayed(this, remaining);
                    }
                }
                break;
            }
            case 28: {
                FontHolder holder = (FontHolder) target;
                Typeface typeface = (Typeface) argument;
                // A holder without a listener drops the typeface.
                FontsContractCompat.FontRequestCallback listener = (FontsContractCompat.FontRequestCallback) holder.listener;
                if (listener != null) {
                    listener.onTypefaceRetrieved(typeface);
                }
                break;
            }
            default: {
                // Any kind without its own branch ends up here.
                Consumer consumer = (Consumer) target;
                consumer.accept(argument);
                break;
            }
        }
    }

    @Override
    public String toString() {
        // Only kind 0 gets a custom description, which is a chain naming this class with the
        // callback attached as one node.
        if (kind != 0) {
            return super.toString();
        }
        WidgetRegistry chain = new WidgetRegistry(TaskRunnable.class.getSimpleName());
        HideLoadingRunnable callback = (HideLoadingRunnable) argument;
        MultiHolder node = new MultiHolder();
        ((MultiHolder) chain.tail).secondary = node;
        chain.tail = node;
        node.primary = callback;
        return chain.toString();
    }

    /**
     * This builds a kind 11 task around a new TaskHandler (8, false). run() throws
     * IllegalStateException unless a post can be polled from that handler by then.
     */
    public TaskRunnable(PostResultCallback callback) {
        kind = 11;
        argument = callback;
        target = new TaskHandler(8, false);
    }
}
