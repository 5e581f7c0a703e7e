// Stand-in for the VisionKit pipeline's native entry points
// (com.google.android.libraries.vision.visionkit.pipeline.alt, obfuscated interface "a"), used by
// ML Kit text recognition; that library is not served from Maven Central. Handles are longs.
package com.google.android.libraries.vision.visionkit.pipeline.alt;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** The calls the pipeline makes into its native side: set-up, frames in, results out, tear-down. */
public interface a_2 {
    long initializeFrameManager();

    long initializeFrameBufferReleaseCallback(long frameManager);

    long initializeResultsCallback();

    long initializeIsolationCallback();

    /** Builds the pipeline from its serialized config and the callback handles. */
    long initialize(byte[] config, long frameManager, long releaseCallback, long resultsCallback, long isolationCallback, long reserved);

    void start(long pipeline);

    boolean stop(long pipeline);

    void waitUntilIdle(long pipeline);

    void close(long pipeline, long frameManager, long releaseCallback, long resultsCallback, long isolationCallback);

    /** Runs one YUV frame (three planes with strides and rotation); returns the serialized results. */
    byte[] processYuvFrame(long pipeline, long timestamp, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height, int yStride, int uvStride, int uvPixelStride, int rotation);

    /** Runs one frame given as bytes; returns the serialized results. */
    byte[] process(long pipeline, long timestamp, long frameBuffer, byte[] data, int width, int height, int format, int rotation);

    /** Runs one bitmap frame; returns the serialized results. */
    byte[] processBitmap(long pipeline, long timestamp, Bitmap bitmap, int width, int height, int format, int rotation);

    void zba();
}
