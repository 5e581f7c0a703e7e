/*
 * Hosts a Camera2 preview with grid, focus and document-border overlays, and turns a requested
 * capture into a bitmap, optionally perspective-cropped. The constructor rates the device from RAM
 * and CPU frequency, and that tier picks the camera session type and whether scanning starts on.
 * Attaching or openCamera starts the camera and worker threads, then setupCamera picks sizes and
 * waits for a layout pass that is handed the camera id; createPreviewSession then builds the
 * request and session. A capture flows from requestCapture on the main thread, through the
 * session's frameRequested flag, to processCapturedBitmap, which consumes the stored job. State is
 * shared across the main, camera and worker threads through volatile fields, and open/close are
 * serialized by cameraLock.
 */
package com.ixronia.doc.scanner.view;

import app.common.GeometryUtils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import layout.LayoutChangeListener;

import app.pdf.render.OpaqueImageView;
import app.pdf.render.OverlayView;

import app.scan.ScannerPreviewHandler;
import shared.TaggedHolder;
import util.EnumUtils;

import preview.BorderOverlayView;
import preview.CameraOpenOnLayout;
import preview.FocusOverlayView;
import preview.PreviewView;
import preview.ScaleListener;
import preview.StateCallback;
import preview.SurfaceCallback;

import session.AspectRatio;
import app.camera.BaseCameraSession;
import app.camera.BitmapTask;
import app.camera.CaptureJob;
import session.CroppedResultTask;
import app.camera.DocumentDetectedListener;
import app.camera.DualReaderCameraSession;
import session.HideProcessingTask;
import app.camera.CaptureFinishedTask;
import app.camera.SessionCallback;
import app.camera.SingleReaderCameraSession;
import app.camera.TouchListener;

/**
 * Camera preview view with document border overlay, grid, tap-to-focus and pinch-to-zoom.
 */
public class DocumentCameraView extends FrameLayout {

    public static final int DEFAULT_ZOOM_TIER = 0;

    /**
     * Read by setupCamera to derive the target ratio; assigning it directly does not reconfigure
     * the camera, while setAspectRatio does when the camera is ready.
     */
    public @NonNull AspectRatio aspectRatio = AspectRatio.RATIO_3_4;
    /**
     * Receives re-posted capture requests, capture result tasks and the focus reset task that
     * closeCamera removes.
     */
    public final Handler mainHandler;

    // Overlay components
    public final PreviewView previewView;
    public final BorderOverlayView borderOverlay;
    public final OverlayView gridOverlay;
    public final FocusOverlayView focusOverlay;
    public final OpaqueImageView resultView;

    public ScaleGestureDetector scaleDetector;

    public BaseCameraSession cameraController;

    /**
     * Handle to this view that is handed to the camera session.
     */
    public final TaggedHolder processCallback = new TaggedHolder(this, 27);

    public final @NonNull StateCallback stateCallback = new StateCallback(this);
    public final @NonNull SurfaceCallback surfaceCallback = new SurfaceCallback(this);

    /**
     * Guards camera device access from concurrent open/close
     */
    public final Semaphore cameraLock = new Semaphore(1);
    public final CameraManager cameraManager;
    /**
     * Fixed to the back camera, so mirrored is always false in setupCamera and
     * getSupportedAspectRatios always copies backRatios.
     */
    public final int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
    public CameraOpenOnLayout layoutListener = null;

    /**
     * Set once by the constructor to a value from 1 to 5; tier 1 starts with scanning off, tiers 1
     * to 3 use the dual-reader session and 4 to 5 the single-reader one.
     */
    public int performanceTier = 0;
    /**
     * Both lists are computed once in the constructor and are not refreshed afterwards.
     */
    public ArrayList<AspectRatio> frontRatios = null, backRatios = null;
    /**
     * Copied into the session's enabled flag by setupCamera and setScanEnabled, and read from
     * other threads.
     */
    public volatile boolean scanEnabled = true;
    public volatile boolean flashEnabled = false;
    public boolean pinchToZoomEnabled = true, tapToFocusEnabled = true;
    /**
     * 90 or 270 makes scaleCorners swap the session output's width and height.
     */
    public int sensorOrientation;

    /**
     * The largest rectangle on the image sensor the camera can actually use. Used as the reference frame for the zoom
     * crop.
     */
    public Rect activeArrayRect;
    /**
     * Maximum allowed digital zoom factor reported by the camera hardware (1.0 = no magnification). Zoom values above
     * this are clamped.
     */
    public float maxZoom = 1.0f;
    /**
     * Current pinch-to-zoom level. 1.0 = full sensor frame, 2.0 = center half of the frame, etc.
     */
    public float zoom = 1.0f;

    /**
     * Pending focus reset task; removed from the main handler when the camera closes.
     */
    public Runnable focusResetTask;
    /**
     * The capture request waiting for the next frame. Set in {@link #requestCapture}, taken and cleared in
     * {@link #processCapturedBitmap}.
     */
    public volatile @Nullable CaptureJob pendingCapture = null;
    /**
     * While true, requestCapture refuses new requests; in this class it is cleared by
     * releaseCamera and by processCapturedBitmap when it finds no pending job.
     */
    public volatile boolean captureInProgress;

    /**
     * Null until the device is open; closeCamera nulls it, and openCamera treats a non-null value
     * as already open.
     */
    public CameraDevice cameraDevice;
    /**
     * Checked by applyZoom, restartFocus and setFlashEnabled before they replace the repeating
     * request; closeCamera nulls it but leaves requestBuilder in place.
     */
    public @Nullable CameraCaptureSession captureSession;
    public @Nullable CaptureRequest.Builder requestBuilder;

    /**
     * previewSize sizes the SurfaceView and captureSize the frame reader; createPreviewSession
     * needs both to be non-null.
     */
    public Size previewSize, captureSize;
    /**
     * Cleared first in releaseCamera; requestCapture refuses while it is false, and setAspectRatio
     * only reconfigures while it is true.
     */
    public volatile boolean ready;

    /**
     * Latest detected corners as four x,y pairs in session output coordinates, since scaleCorners
     * reads eight values and scales them by the output size; requestCapture snapshots it into the
     * job.
     */
    public volatile int[] lastCorners;
    public volatile int[] previousCorners;
    public volatile int[] stableCorners;
    public float stableProgress;
    public int stableCount;
    public int pendingFlag;

    /**
     * The camera thread runs device and session callbacks and repeating-request results; the
     * worker thread gets the session release and the detection reset. Both are null after
     * releaseCamera.
     */
    public HandlerThread cameraThread, processingThread;
    public Handler backgroundHandler, workerHandler;

    public DocumentCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The camera service is fetched first because listSupportedRatios and setupCamera both
        // query it.
        super(context, attrs, 0);
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        aspectRatio = AspectRatio.RATIO_3_4;

        // Estimate device performance from total RAM and the highest CPU core frequency (kHz)
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the activity service is missing, memoryInfo keeps its defaults, so totalMem is 0
        // and the RAM figure falls into the lowest band.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        // Bytes divided by 2^30 gives GiB; for example 6442450944 bytes becomes 6.0.
        float totalRamGb = memoryInfo.totalMem / 1073741824f;
        int cores = Runtime.getRuntime().availableProcessors();
        long maxFreq = 0L;
        // Reads each core's maximum frequency in kHz from sysfs and keeps the highest; an
        // unreadable or unparsable file is skipped, and if none can be read maxFreq stays 0 so the
        // tier rests on RAM alone.
        for (int cpu = 0; cpu < cores; cpu++) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(
                        "/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq"));
                String line = reader.readLine();
                reader.close();
                if (line != null) {
                    maxFreq = Math.max(maxFreq, Long.parseLong(line.trim()));
                }
            } catch (Exception ignore) {}
        }
        int tier;
        // A device that reports itself as low-RAM always gets tier 1, whatever its CPU.
        if (activityManager == null || !activityManager.isLowRamDevice()) {
            // RAM-only bands: under 2.5 GiB gives 1, under 4.5 gives 2, under 8.5 gives 3, and
            // above that 4.
            if (maxFreq == 0L) {
                if (totalRamGb < 2.5f) {
                    tier = 1;
                } else if (totalRamGb < 4.5f) {
                    tier = 2;
                } else if (totalRamGb < 8.5f) {
                    tier = 3;
                } else {
                    tier = 4;
                }
            } else if (totalRamGb < 2.5f) {
                tier = maxFreq <= 2000000L ? 1 : 2;
            } else if (totalRamGb < 4.5f) {
                if (maxFreq > 2400000L) {
                    tier = 3;
                } else if (maxFreq < 1800000L) {
                    tier = 1;
                } else {
                    tier = 2;
                }
            } else if (totalRamGb < 8.5f) {
                if (maxFreq > 2800000L) {
                    tier = 4;
                } else if (maxFreq >= 2000000L) {
                    tier = 3;
                } else {
                    tier = 2;
                }
            } else {
                // From 8.5 GiB the default is 5; below 12.5 GiB a peak of 3.2 GHz or less lowers
                // it to 3 or 4, and at 12.5 GiB or more only a peak under 2.8 GHz lowers it to 4.
                // For example, 12 GiB at 3.0 GHz gives 4.
                tier = 5;
                if (totalRamGb < 12.5f) {
                    if (maxFreq <= 3200000L) {
                        tier = maxFreq < 2400000L ? 3 : 4;
                    }
                } else if (maxFreq < 2800000L) {
                    tier = 4;
                }
            }
        } else {
            tier = 1;
        }
        performanceTier = tier;
        frontRatios = listSupportedRatios(cameraManager, CameraCharacteristics.LENS_FACING_FRONT);
        backRatios = listSupportedRatios(cameraManager, CameraCharacteristics.LENS_FACING_BACK);

        // The weakest tier starts with detection off; setScanEnabled can turn it back on later.
        scanEnabled = performanceTier != 1;
        cameraController = switch (performanceTier) {
            case 1, 2, 3 -> new DualReaderCameraSession(performanceTier);
            default -> new SingleReaderCameraSession(performanceTier);
        };
        // The session gets the tagged holder, not the view itself, as its way back to this view.
        cameraController.viewRef = processCallback;

        // layout & view creation
        previewView = new PreviewView(context);
        // Zero ratio until setupCamera calls setAspectRatio with the chosen preview size.
        previewView.ratioWidth = 0;
        previewView.ratioHeight = 0;
        // Children are added in drawing order, so the grid, focus and border overlays are drawn
        // above the preview.
        addView(previewView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        gridOverlay = new OverlayView(context); gridOverlay.setVisibility(View.GONE); addView(gridOverlay);
        focusOverlay = new FocusOverlayView(context); addView(focusOverlay);
        borderOverlay = new BorderOverlayView(context); addView(borderOverlay);
        resultView = new OpaqueImageView(context, 1);
        resultView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        resultView.setVisibility(View.INVISIBLE);
        resultView.setClickable(false);
        resultView.setFocusable(false);
        resultView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mainHandler = new Handler(Looper.getMainLooper());

        previewView.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));
        // Surface creation and destruction reach this view through surfaceCallback;
        // createPreviewSession can only succeed once the surface is valid.
        this.previewView.getHolder().addCallback(surfaceCallback);
        setupGestureDetectors(context);
    }

    /** Attached to a window: the camera opens (see {@link #openCamera}). */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        openCamera();
    }

    /** Detached from its window: the camera closes and its threads end (see {@link #releaseCamera}). */
    @Override
    protected void onDetachedFromWindow() {
        releaseCamera();
        super.onDetachedFromWindow();
    }

    /**
     * Opens the camera: starts the camera thread (device and session callbacks) and the worker
     * thread (frame polling), then {@link #setupCamera} picks sizes and opens the device once the
     * preview is laid out. The owner calls it again on resume; an open or opening camera is left
     * as it is.
     */
    public void openCamera() {
        // Threads are created only when absent, so repeated calls reuse them; they must exist
        // before setupCamera because sessions and requests are given backgroundHandler.
        if (cameraThread == null) {
            cameraThread = new HandlerThread("DocumentCamera");
            cameraThread.start();
            backgroundHandler = new Handler(cameraThread.getLooper());
        }
        if (processingThread == null) {
            processingThread = new HandlerThread("DocumentCameraWorker");
            processingThread.start();
            workerHandler = new Handler(processingThread.getLooper());
        }
        // A pending layout listener means an open is already in progress, so it is not started
        // twice.
        if (cameraDevice != null || layoutListener != null) return;
        setupCamera();
    }

    /**
     * Closes the camera and ends its threads; the owner calls it on pause, and detaching does.
     * No capture is taken until {@link #openCamera} runs again.
     */
    public void releaseCamera() {
        // Cleared before closing so a requestCapture arriving during teardown is refused rather
        // than stored.
        ready = false;
        // Removing the pending listener keeps a later layout pass from acting on the camera after
        // release.
        if (layoutListener != null) {
            previewView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        // Closing happens before the threads quit because the session release is handed
        // workerHandler.
        closeCamera();
        captureInProgress = false;
        pendingCapture = null;
        if (cameraThread != null) {
            // quitSafely lets messages already queued run before the looper stops.
            cameraThread.quitSafely();
            cameraThread = null;
            backgroundHandler = null;
        }
        if (processingThread != null) {
            processingThread.quitSafely();
            processingThread = null;
            workerHandler = null;
        }
    }

    /**
     * Uses the system density and adds 0.5 to round; for example 10 dp at density 2.75 gives (int)
     * 28.0 = 28.
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Lists the aspect ratios that both the preview and the YUV output of the given camera facing support.
     */
    @NonNull
    public static ArrayList<AspectRatio> listSupportedRatios(CameraManager cameraManager, int lensFacing) {
        // Returned when the camera cannot be queried or no known ratio matches.
        final AspectRatio or = AspectRatio.RATIO_3_4; // safe fallback
        {
            final var supported = new ArrayList<AspectRatio>();
            try {
                var camId = findCameraId(cameraManager, lensFacing);
                // A missing camera or stream map yields an empty list rather than the fallback.
                if (camId == null) return supported;
                var map = cameraManager.getCameraCharacteristics(camId)
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) return supported;

                var previewSizes = map.getOutputSizes(SurfaceHolder.class);
                var captureSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
                if (previewSizes == null || captureSizes == null) return supported;

                // Ratios are short side / long side, so orientation does not matter
                final Set<Float> availablePreviewRatios = new HashSet<>();
                // Each size becomes short side over long side; for example 1920x1080 gives 0.5625,
                // the same as 1080x1920.
                for (var size : previewSizes) {
                    int width = size.getWidth();
                    int height = size.getHeight();
                    availablePreviewRatios.add(Math.min(width, height) * 1.0f / Math.max(width, height));
                }
                final Set<Float> availableCaptureRatios = new HashSet<>();
                for (var size : captureSizes) {
                    int width = size.getWidth();
                    int height = size.getHeight();
                    availableCaptureRatios.add(Math.min(width, height) * 1.0f / Math.max(width, height));
                }

                // A known ratio is kept only if both a preview and a YUV size match within 0.01;
                // for example 3:4 = 0.75 matches 1440x1080.
                for (var known : AspectRatio.values()) {
                    float knownFactor = Math.min(known.width, known.height) * 1.0f
                            / Math.max(known.width, known.height);
                    boolean hasPreview = availablePreviewRatios.stream().anyMatch(
                            r -> Math.abs(knownFactor - r) < 0.01f);
                    boolean hasPic = availableCaptureRatios.stream().anyMatch(
                            r -> Math.abs(knownFactor - r) < 0.01f);
                    if (hasPreview && hasPic) supported.add(known);
                }

                if (supported.isEmpty()) supported.add(or);
                return supported;
            } catch (CameraAccessException | IllegalStateException ignore) {
            }
            // Reached only after a camera access or state exception, so failures give the single
            // fallback ratio.
            supported.add(or);
            return supported;
        }
    }

    /**
     * Returns the id of the first camera with the given lens facing, or null.
     */
    @Nullable
    public static String findCameraId(@NonNull CameraManager cameraManager, int lensFacing) {
        // Returns the first match in the camera id list order; any exception while querying yields
        // null.
        try {
            for (var id : cameraManager.getCameraIdList()) {
                var chars = cameraManager.getCameraCharacteristics(id);
                Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == lensFacing) return id;
            }
        } catch (Exception ignore) {}
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupGestureDetectors(Context context) {
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));

        // One-element arrays give TouchListener mutable state that lasts from one touch event to
        // the next.
        float[] lastTapCoords = new float[2];
        boolean[] touchStarted = new boolean[] { false };

        TouchListener touchListener = new TouchListener(this, lastTapCoords, touchStarted);

        this.previewView.setOnTouchListener(touchListener);
    }

    /**
     * Re-posts itself to the main thread when called from another thread.
     */
    public final void requestCapture(
            @NonNull CaptureJob callback,
                                @NonNull ScannerPreviewHandler requestingBatchController) {
        // Always continues on the main thread, so the checks and writes below run there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(() -> this.requestCapture(callback, requestingBatchController));
            return;
        }

        // When the camera is not fully open or a capture is already running, the caller only gets
        // hideProcessing, and no request is stored.
        if (!this.ready || this.captureInProgress
                || this.cameraDevice == null
                || this.captureSession == null
                || this.cameraController == null) {
            requestingBatchController.hideProcessing();
            return;
        }

        // Corners are snapshotted at request time and may be null, in which case the result
        // carries no corners.
        callback.corners = this.lastCorners;
        callback.previewHandler = requestingBatchController;

        // The job is stored before frameRequested is set, so a frame handled on another thread
        // already finds it in the volatile field.
        this.pendingCapture = callback;
        this.captureInProgress = true;

        this.cameraController.frameRequested.set(true);
    }

    /**
     * Posts a reset of the border overlay to this view's message queue.
     */
    public final void refreshOverlay() {
        // post runs the reset on the UI thread, so this can be called from the camera or worker
        // thread.
        post(this.borderOverlay::reset);
    }

    /**
     * Handles a captured frame for the pending capture request.
     */
    public final void processCapturedBitmap(@Nullable Bitmap raw) {
        // Take-and-clear makes each job consumed at most once, even if another frame arrives.
        var capCb = this.pendingCapture;

        this.pendingCapture = null;

        // A missing frame with a job still dispatches the processing-hidden and finished tasks;
        // without a job, only the in-progress flag is cleared.
        if (raw == null || capCb == null) {
            if (capCb != null) {
                capCb.dispatch(this.mainHandler, new HideProcessingTask(0), new CaptureFinishedTask(this, 0));
            } else {
                this.captureInProgress = false;
            }
            return;
        }

        // Corners scaled to the full-size frame accompany the result in both paths.
        var scCor = capCb.corners != null
                ? this.scaleCorners(raw.getWidth(), raw.getHeight(), capCb.corners)
                : null;

        if (capCb.crop) {
            // Scales to 1080 px wide while keeping the aspect; for example a 4000x3000 frame gives
            // reqH = 3000 * 1080 / 4000 = 810.
            int reqW = 1080;
            int reqH = raw.getHeight() * reqW / raw.getWidth();
            Bitmap picSc = Bitmap.createScaledBitmap(raw, reqW, reqH, true);
            int[] cor;
            Bitmap cropped;

            // Corners are rescaled to the scaled bitmap before the warp; the scaled copy is
            // recycled only here, because without corners it is itself the result.
            if (capCb.corners != null) {
                cor = scaleCorners(reqW, reqH, capCb.corners);
                cropped = GeometryUtils.warpPerspective(picSc, cor);
                picSc.recycle();
            } else {
                cor = null;
                cropped = picSc;
            }

            capCb.dispatch(this.mainHandler, new HideProcessingTask(2), null);
            // The cropped image, its corners, the full frame and the full-frame corners all go to
            // the main thread together.
            this.mainHandler.post(new CroppedResultTask(this, cropped, cor, reqH, capCb, raw, scCor));
            return;
        }

        capCb.dispatch(this.mainHandler, new BitmapTask(raw, scCor, 0), new CaptureFinishedTask(this, 0));
    }

    /**
     * Maps corners from session output coordinates to a bitmap of bW x bH; a 90 or 270 sensor
     * swaps the output's sides. For example, output 1280x960 at 90 with a 3000x4000 bitmap gives
     * scaleX = 3000/960 and scaleY = 4000/1280, both 3.125. It needs at least eight values, and
     * results are truncated toward zero.
     */
    public final int[] scaleCorners(int bW, int bH, @NonNull int[] corners) {
        var scaled = new int[8];
        var si = cameraController.getOutputSize();
        boolean isSwapped = sensorOrientation == 90 || sensorOrientation == 270;
        float scaleX = (float) bW / (isSwapped ? si.getHeight() : si.getWidth());
        float scaleY = (float) bH / (isSwapped ? si.getWidth() : si.getHeight());
        for (int i = 0; i < 8; i += 2) {
            scaled[i] = (int) (corners[i] * scaleX);
            scaled[i+1] = (int) (corners[i+1] * scaleY);
        }
        return scaled;
    }

    /**
     * Returns the currently configured {@link AspectRatio}.
     *
     * @return the active aspect ratio
     */
    @SuppressWarnings("unused")
    public AspectRatio getAspectRatio() { return aspectRatio; }

    /**
     * Returns the maximum zoom factor supported by the active camera.
     *
     * @return maximum zoom ratio (e.g. 8.0 = 8× digital zoom)
     */
    @SuppressWarnings("unused")
    public float getMaxZoom() { return maxZoom; }

    /**
     * Returns a list of aspect ratios supported by the camera.
     */
    @SuppressWarnings("unused")
    public List<AspectRatio> getSupportedAspectRatios() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(lensFacing == CameraCharacteristics.LENS_FACING_FRONT ? frontRatios : backRatios);
    }

    /**
     * Returns the current digital zoom level.
     *
     * @return current zoom factor ({@code 1.0} = no zoom)
     */
    @SuppressWarnings("unused")
    public float getZoom() { return zoom; }

    /**
     * Applies the current zoom as a centered crop of the active sensor area.
     */
    public final void applyZoom() {
        if (requestBuilder == null || captureSession == null) return;
        Rect active = this.activeArrayRect;
        if (active == null) return;
        // The crop is centered and shrinks by the zoom factor; for example a 4000x3000 array at
        // zoom 2 gives halves of 1000x750 and a crop of (1000, 750, 3000, 2250), while zoom 1
        // gives the whole array.
        int centerX = active.width() / 2;
        int centerY = this.activeArrayRect.height() / 2;
        int halfWidth = (int) (this.activeArrayRect.width() / (zoom * 2.0f));
        int halfHeight = (int) (this.activeArrayRect.height() / (zoom * 2.0f));
        Rect crop = new Rect(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, crop);
        // Replaces the repeating request; access or state failures are ignored, leaving the
        // previous crop active.
        try { captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler); }
        catch (CameraAccessException | IllegalStateException ignore) {}
    }

    public final void closeCamera() {
        boolean acquired = false;
        try {
            // Waits up to 2.5 s for the lock but closes even without it, and releases the lock
            // only when it was acquired.
            acquired = this.cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS);
            // The focus reset is removed so it cannot run against a closed session.
            if (this.focusResetTask != null) {
                mainHandler.removeCallbacks(this.focusResetTask);
                this.focusResetTask = null;
            }

            // The session is closed before the device it belongs to.
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }

            if (this.cameraDevice != null) {
                this.cameraDevice.close();
                this.cameraDevice = null;
            }

            if (this.cameraController != null) {
                this.cameraController.release(this.workerHandler);
            }
        } catch (InterruptedException ignore) {} finally {
            if (acquired) this.cameraLock.release();
        }
    }

    /**
     * Creates a fresh {@link CaptureRequest.Builder} targeting the preview {@link Surface} and the output surfaces of
     * {@link #cameraController}, then opens a new {@link CameraCaptureSession} on all of them.
     * <p>
     * Does nothing if the device, surface, or sizes are not yet valid.
     */
    public final void createPreviewSession() {
        if (cameraDevice == null || previewSize == null
                || captureSize == null || this.cameraController == null) return;

        var surface = this.previewView.getHolder().getSurface();
        // The surface is not there or not valid until the holder has created it; until then no
        // session is opened.
        if (surface == null || !surface.isValid()) return;

        try {
            // A new builder is made on every call, so zoom crop, focus regions and trigger from an
            // earlier session are not carried over; applyZoom must run again to restore the crop.
            var outputSurfaces = (ArrayList<Surface>) this.cameraController.createOutputSurfaces();
            this.requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            this.requestBuilder.addTarget(surface);
            outputSurfaces.forEach(this.requestBuilder::addTarget);

            this.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            this.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

            // Flash comes from the stored flag, so a setting made while no session existed takes
            // effect here.
            if (this.requestBuilder != null) {
                this.requestBuilder.set(
                        CaptureRequest.FLASH_MODE,
                        flashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF
                );
            }
            // Build combined target list
            var allTargets = new ArrayList<Surface>();
            allTargets.add(surface);
            allTargets.addAll(outputSurfaces);

            cameraDevice.createCaptureSession(
                    allTargets, new SessionCallback(this), this.backgroundHandler);
        } catch (CameraAccessException | IllegalStateException ignore) {}
    }

    /**
     * Reads the camera's characteristics, picks output sizes for the current aspect ratio and waits for the next
     * layout of the preview to continue with the chosen camera.
     */
    public final void setupCamera() {
        try {
            String camId = findCameraId(cameraManager, lensFacing);
            if (camId == null) return;
            CameraCharacteristics chars = cameraManager.getCameraCharacteristics(camId);
            StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) return;
            Float maxDigitalZoom = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // Without a reported maximum, zoom is limited to 1 and setZoom always clamps to 1.
            maxZoom = maxDigitalZoom != null ? maxDigitalZoom : 1.0f;
            Integer orientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation != null ? orientation : 0;
            this.activeArrayRect = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            AspectRatio ratio = this.aspectRatio;
            // Short side over long side, matching listSupportedRatios; for example 3:4 gives 0.75.
            float targetRatio = Math.min(ratio.width, ratio.height) * 1.0f / Math.max(ratio.width, ratio.height);
            BaseCameraSession controller = this.cameraController;
            // Rotation, mirroring and the enabled flag are set on the session before it picks its
            // sizes.
            controller.rotation = sensorOrientation;
            controller.mirrored = lensFacing == CameraCharacteristics.LENS_FACING_FRONT;
            controller.enabled = scanEnabled;
            // If no sizes fit, the method stops here and no layout listener is registered, so the
            // camera is not opened.
            if (this.cameraController.configureSizes(map, targetRatio)) {
                BaseCameraSession sized = this.cameraController;
                // The session's photoSize is picked among the SurfaceHolder (preview) sizes and its
                // previewSize among the YUV frame sizes, so the names cross here.
                Size size = previewSize = sized.photoSize;
                captureSize = sized.previewSize;
                // Passes the preview size as short side and long side; for example 1440x1080 gives
                // (1080, 1440).
                previewView.setAspectRatio(Math.min(size.getWidth(), previewSize.getHeight()),
                        Math.max(previewSize.getWidth(), previewSize.getHeight()));
                // Any earlier listener is dropped so only one open is pending, tied to the current
                // camera id.
                if (layoutListener != null) {
                    previewView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    layoutListener = null;
                }
                layoutListener = new CameraOpenOnLayout(this, camId);
                previewView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        } catch (CameraAccessException | IllegalStateException ignore) {}
    }

    /**
     * Clears the detected corners; the stability state is reset on the worker thread when one is running.
     */
    public final void resetDetection() {
        // Corners are cleared right away on the calling thread so a capture requested next carries
        // none.
        lastCorners = null;
        previousCorners = null;
        Handler handler = workerHandler;
        if (handler != null) {
            handler.post(new CaptureFinishedTask(this, 1));
            return;
        }
        // With no worker thread, the stability state is reset directly here.
        stableCorners = null;
        stableProgress = 0f;
        stableCount = 0;
    }

    /**
     * Returns to continuous autofocus with an idle trigger and no focus or exposure regions,
     * undoing a tap-to-focus; it does nothing without a session.
     */
    public final void restartFocus() {
        if (requestBuilder == null || captureSession == null) return;
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
        requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
        try { captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler); }
        catch (CameraAccessException | IllegalStateException ignore) {}
    }

    // --- Public API ---

    public void setAspectRatio(AspectRatio ratio) {
        // An unchanged ratio is a no-op; when the camera is not ready, only the field changes and
        // the next setupCamera picks it up.
        if (this.aspectRatio == ratio) return;
        this.aspectRatio = ratio;
        if (ready) {
            // Order matters: drop the pending open, close the device, reset zoom because the new
            // request has no crop, clear stale corners and the border, then pick sizes again.
            if (layoutListener != null) {
                previewView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
            }
            closeCamera();
            zoom = 1.0f;
            resetDetection();
            refreshOverlay();
            setupCamera();
        }
    }

    public void setFlashEnabled(boolean enabled) {
        // Stored before the session check so a later createPreviewSession applies it.
        flashEnabled = enabled;
        if (captureSession == null || requestBuilder == null) return;
        requestBuilder.set(CaptureRequest.FLASH_MODE,
                flashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        try { captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler); }
        catch (CameraAccessException | IllegalStateException ignore) {}
    }

    public void setFocusOverlayColor(int color) {
        focusOverlay.paint.setColor(color);
        focusOverlay.invalidate();
    }

    public void setFocusOverlayStrokeWidth(float width) {
        focusOverlay.paint.setStrokeWidth(width);
        focusOverlay.invalidate();
    }

    /**
     * Requires gridOverlay.source to be a Paint; setGridStrokeWidth uses the same cast.
     */
    public void setGridColor(int color) {
        ((Paint) gridOverlay.source).setColor(color);
        gridOverlay.invalidate();
    }

    public void setGridEnabled(boolean enabled) {
        gridOverlay.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setGridStrokeWidth(float width) {
        ((Paint) gridOverlay.source).setStrokeWidth(width);
        gridOverlay.invalidate();
    }

    public void setOnDocumentDetectedListener(DocumentDetectedListener listener) {}

    public void setOverlayBorderColor(int color) {
        borderOverlay.borderColor = color;
        borderOverlay.invalidate();
    }

    public void setOverlayBorderColorStable(int color) {
        borderOverlay.borderColorStable = color;
        borderOverlay.invalidate();
    }

    public void setOverlayBorderWidth(int width) {
        borderOverlay.borderWidth = width;
        borderOverlay.invalidate();
    }

    public void setOverlayCornerRadius(int radius) {
        borderOverlay.cornerRadius = radius;
        borderOverlay.invalidate();
    }

    public void setOverlayCornerVisible(boolean visible) {
        borderOverlay.cornerVisible = visible;
        borderOverlay.invalidate();
    }

    public void setOverlayFillColor(int color) {
        borderOverlay.fillColor = color;
        borderOverlay.invalidate();
    }

    public void setOverlayFillColorStable(int color) {
        borderOverlay.fillColorStable = color;
        borderOverlay.invalidate();
    }

    public void setPinchToZoomEnabled(boolean enabled) {
        pinchToZoomEnabled = enabled;
    }

    public void setScanEnabled(boolean enabled) {
        this.scanEnabled = enabled;
        BaseCameraSession controller = this.cameraController;
        if (controller != null) {
            controller.enabled = enabled;
        }
        // Disabling scanning also clears the corners and the border so a stale outline is not left
        // on screen.
        if (!enabled) {
            resetDetection();
            refreshOverlay();
        }
    }

    public void setTapToFocusEnabled(boolean enabled) {
        tapToFocusEnabled = enabled;
    }

    public void setZoom(float value) {
        // Clamped to the range from 1 to maxZoom; for example with maxZoom 4, a value of 6 becomes
        // 4 and 0.5 becomes 1.
        zoom = Math.max(1.0f, Math.min(value, maxZoom));
        applyZoom();
    }

}
