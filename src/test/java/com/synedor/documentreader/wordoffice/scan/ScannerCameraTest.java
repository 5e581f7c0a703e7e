package com.synedor.documentreader.wordoffice.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import app.camera.DualReaderCameraSession;
import com.ixronia.doc.scanner.view.DocumentCameraView;
import com.synedor.documentreader.wordoffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The scanner's camera opens when its screen shows and closes when the screen leaves the front. */
@RunWith(RobolectricTestRunner.class)
public class ScannerCameraTest {

    @Test
    public void cameraOpensOnShowAndClosesOnPause() throws Exception {
        addBackCamera(90);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)).setup();
        DocumentCameraView camera = controller.get().findViewById(R.id.cameraView);
        awaitDevice(camera, true);

        controller.pause();
        assertNull(camera.cameraDevice);
        assertNull(camera.cameraThread);

        controller.resume();
        awaitDevice(camera, true);
    }

    /**
     * Two shutter taps give two pages: each tap asks the camera for the next still frame, the
     * sensor (played here) delivers it, and the page is cut, saved and counted on the thumbnail.
     * A tap while the first capture still waits for its frame is refused.
     */
    @Test
    @Config(shadows = {PreviewSurface.class, SensorFrame.class})
    public void twoShutterTapsGiveTwoPages() throws Exception {
        // A sensor mounted upright: the host's bitmaps lose their pixels when turned by a matrix.
        addBackCamera(0);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)).setup().get();
        DocumentCameraView camera = scanner.findViewById(R.id.cameraView);
        for (int i = 0; i < 100 && !camera.ready; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int page = 1; page <= 2; page++) {
            scanner.findViewById(R.id.ivTakePicture).performClick();
            if (page == 1) scanner.findViewById(R.id.ivTakePicture).performClick();
            Surface sensor = ((DualReaderCameraSession) camera.cameraController).photoReader.getSurface();
            sensor.unlockCanvasAndPost(sensor.lockCanvas(null));
            for (int i = 0; i < 100 && scanner.getSelectedPages().size() < page; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(page, scanner.getSelectedPages().size());
        }
        assertEquals("2", ((TextView) scanner.findViewById(R.id.tvCameraRecentText)).getText().toString());
        Bitmap saved = BitmapFactory.decodeFile(scanner.getSelectedPages().get(1).getPath());
        assertEquals(1080, saved.getWidth());
        assertEquals(810, saved.getHeight());
        // The light page stands in the middle of the dark table.
        assertEquals(true, android.graphics.Color.red(saved.getPixel(540, 405)) > 200);
        assertEquals(true, android.graphics.Color.red(saved.getPixel(20, 20)) < 80);
    }

    /** The display's side of the preview: the holder hands out a live surface, as once it is created. */
    @Implements(SurfaceView.class)
    public static class PreviewSurface extends ShadowSurfaceView {
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The sensor's side of a frame: a 4:3 YUV picture, a light page on a dark table. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class SensorFrame extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            int width = getWidth(), height = getHeight();
            ByteBuffer luma = ByteBuffer.allocate(width * height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    boolean page = x > width / 4 && x < width * 3 / 4 && y > height / 4 && y < height * 3 / 4;
                    luma.put((byte) (page ? 230 : 40));
                }
            }
            luma.flip();
            byte[] chroma = new byte[width * height / 2];
            java.util.Arrays.fill(chroma, (byte) 128);
            return new Image.Plane[] {plane(luma, width, 1), plane(ByteBuffer.wrap(chroma), width, 2),
                    plane(ByteBuffer.wrap(chroma), width, 2)};
        }

        private static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
            return new Image.Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return pixelStride; }
                @Override public ByteBuffer getBuffer() { return buffer.duplicate(); }
            };
        }
    }

    /** A back camera with 4:3 preview and YUV sizes, as the scanner's setup reads it. */
    static void addBackCamera(int sensorOrientation) {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .build());
        shadowOf(manager).addCamera("0", characteristics);
    }

    /** Waits (up to 5 s) until the camera thread has the device open. */
    static void awaitDevice(DocumentCameraView camera, boolean open) throws InterruptedException {
        for (int i = 0; i < 100 && (camera.cameraDevice != null) != open; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (open) assertNotNull(camera.cameraDevice);
    }
}
