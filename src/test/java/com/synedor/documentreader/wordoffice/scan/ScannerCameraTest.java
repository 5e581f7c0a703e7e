package com.synedor.documentreader.wordoffice.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import com.ixronia.doc.scanner.view.DocumentCameraView;
import com.synedor.documentreader.wordoffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The scanner's camera opens when its screen shows and closes when the screen leaves the front. */
@RunWith(RobolectricTestRunner.class)
public class ScannerCameraTest {

    @Test
    public void cameraOpensOnShowAndClosesOnPause() throws Exception {
        addBackCamera();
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

    /** A back camera with 4:3 preview and YUV sizes, as the scanner's setup reads it. */
    static void addBackCamera() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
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
