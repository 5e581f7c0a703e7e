/*
 * Holds the state that one camera stream shares between sizing, capture and conversion: the chosen
 * sizes, rotation, mirroring, a frame-request flag and a reused NV21 byte buffer. Subclasses pick
 * their sizes in configureSizes, which must succeed before createOutputSurfaces reads them; then
 * startListening is called, and finally release. chooseClosestSize is the common picker for those
 * sizes. toNv21 repacks a YUV_420_888 Image into the buffer in NV21 order, then hands the buffer,
 * with size, rotation and mirror flag, to a converter found at run time that returns an int array.
 */
package app.camera;

import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import app.keys.StringKeyD;
import shared.TaggedHolder;
import document.scanner.util.ScannerUtils;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseCameraSession {
    public final int cameraId;
    public volatile boolean enabled = true;
    /**
     * Set elsewhere to ask for one frame; the image listener clears it with compareAndSet(true,
     * false), so each request is served by at most one image.
     */
    public final AtomicBoolean frameRequested = new AtomicBoolean(false);

    public Size photoSize;
    public android.util.Size previewSize;
    public int rotation;
    public boolean mirrored;
    /**
     * Reused across toNv21 calls and reallocated only when the frame's byte count changes.
     */
    public byte[] nv21Buffer;

    /**
     * Its payload is cast to DocumentCameraView by the image listener.
     */
    public TaggedHolder viewRef;

    public BaseCameraSession(int id) {
        cameraId = id;
    }

    // Picks the size whose shorter side is closest to the target among sizes matching the aspect ratio,
    // widening the ratio tolerance step by step and falling back to all sizes.
    public static Size chooseClosestSize(Size[] sizes, float ratio, int target) {
        // Null or empty input gives null. The ratio is compared as short side over long side, so
        // 1920x1080 counts as 0.5625 whichever way it is oriented.
        if (sizes != null && sizes.length != 0) {
            ArrayList matching = new ArrayList<>();
            List candidates = matching;
            float tolerance = 0.01F;
            // Each pass that finds no match widens the tolerance by 0.01, stopping once it passes
            // 0.03.
            while (matching.isEmpty() && tolerance <= 0.03F) {
                for (Size size : sizes) {
                    int width = size.getWidth();
                    int height = size.getHeight();
                    if (Math.abs(ratio - Math.min(width, height) * 1.0F / Math.max(width, height)) < tolerance) {
                        matching.add(size);
                    }
                }
                tolerance += 0.01F;
            }
            if (matching.isEmpty()) {
                // Sorting this Arrays.asList view reorders the caller's array in place.
                candidates = Arrays.asList(sizes);
            }
            // List.sort is stable, so sizes equally far from the target keep their original order.
            candidates.sort(new SizeDistanceComparator(target));
            return (Size) candidates.get(0);
        }
        return null;
    }

    public abstract ArrayList createOutputSurfaces();

    public abstract void release(Handler handler);

    public abstract void startListening(Handler cameraHandler, Handler workerHandler);

    public abstract boolean configureSizes(StreamConfigurationMap map, float ratio);

    public abstract Size getOutputSize();

    public final int[] toNv21(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int rot = rotation;
        int mirror = mirrored ? 1 : 0;

        byte[] imgData;

        int ySize = w * h;
        // NV21 needs one byte per pixel for Y plus half that again for the interleaved V/U
        // samples; a 640x480 frame needs 307200 + 153600 = 460800 bytes.
        int requiredSize = ySize + (ySize / 2);

        if ((nv21Buffer == null) || (nv21Buffer.length != requiredSize)) {
            nv21Buffer = new byte[requiredSize];
        }

        imgData = nv21Buffer;

        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int yStride = planes[0].getRowStride();
        int uvStride = planes[1].getRowStride();
        int uvPixStride = planes[1].getPixelStride();

        int offset = 0;
        if (yStride == w) {
            yBuffer.get(imgData, 0, ySize);
            offset = 0 + ySize;
        } else {
            // Rows padded past the width are copied one at a time so the padding is dropped;
            // positions are absolute, so the buffer must start at row 0.
            int currentPos = 0;
            for (int row = 0; row < h; row++) {
                yBuffer.position(row * yStride);
                yBuffer.get(imgData, currentPos, w);
                currentPos += w;
            }
            offset = currentPos;
        }

        // A pixel stride of 2 means the chroma is already interleaved, and reading from the V
        // plane gives V,U,V,U..., which is NV21 order, so each chroma row is copied as w bytes.
        if (uvPixStride == 2) {
            int chromaRowSize = w;
            int chromaHeight = h / 2;
            for (int row2 = 0; row2 < chromaHeight; row2++) {
                vBuffer.position(row2 * uvStride);
                int rowOffset = (row2 * chromaRowSize) + offset;
                // The V buffer can end before a full last row, so only what remains is copied and
                // the rest is filled with -128, which is 0x80, the neutral chroma value.
                int maxIdx = Math.min(chromaRowSize, vBuffer.remaining());
                vBuffer.get(imgData, rowOffset, maxIdx);
                if (maxIdx < chromaRowSize) {
                    Arrays.fill(imgData, rowOffset + maxIdx, rowOffset + chromaRowSize, (byte) -128);
                }
            }
        } else {
            // Otherwise V and U are read sample by sample at the same index and written as V,U
            // pairs; plane 1's strides are used for plane 2 as well.
            ByteBuffer uBuffer = planes[1].getBuffer();
            int uHeight = h / 2;
            int uWidth = w / 2;
            int currentPos = offset;
            for (int row3 = 0; row3 < uHeight; row3++) {
                for (int col = 0; col < uWidth; col++) {
                    int uvIdx = (row3 * uvStride) + (col * uvPixStride);
                    int prevPos = currentPos;
                    currentPos += 1;
                    imgData[prevPos] = vBuffer.get(uvIdx);
                    int prevPos2 = currentPos;
                    currentPos += 1;
                    imgData[prevPos2] = uBuffer.get(uvIdx);
                }
            }
        }

        // The arguments are the filled buffer, width, height, rotation, the mirror flag as 0 or 1,
        // and a trailing 0; the converter is invoked as a static method and its result is cast to
        // int[].
        Object[] args = new Object[6];
        Objects.requireNonNull(args[0] = nv21Buffer, "data can't be null!");
        String key = StringKeyD.value;
        // The converter is resolved by reflection from encoded class and method names.
        try {
            Class<?> converterClass = Class.forName(ScannerUtils.xorDecode(new byte[]{}, new byte[]{}));
            String methodName = ScannerUtils.xorDecode(new byte[]{}, new byte[]{});
            Class[] paramTypes = new Class[6];
            paramTypes[0] = byte[].class;
            Class<Integer> intType = int.class;
            paramTypes[1] = intType;
            paramTypes[2] = intType;
            paramTypes[3] = intType;
            paramTypes[4] = intType;
            paramTypes[5] = intType;
            Method converter = converterClass.getDeclaredMethod(methodName, paramTypes);
            args[1] = w;
            args[2] = h;
            args[3] = rot;
            args[4] = mirror;
            args[5] = 0;
            return (int[]) converter.invoke(null, args);
        } catch (Exception e) {
            // Any reflection or conversion failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

}
