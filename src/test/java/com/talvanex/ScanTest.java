/*
 * Checks that the scan screen decodes camera preview frames. The test calls the fake surface's
 * callbacks itself so the activity opens its camera and starts preview. frame builds NV21 frames
 * that are pushed through ShadowCamera's preview callback. A blank frame must leave the screen
 * open, while a frame with a QR code must show its text, toast it and finish.
 */
package com.talvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvanex.zxing.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** An NV21 preview frame: white, or holding a QR code of the text that zxing encodes. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 holds width*height luma bytes and then half as many chroma bytes; a 640x480 preview
        // gives 307200 + 153600 = 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 means no colour, and luma 255 makes the whole frame white before any code is
        // drawn.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            // The code is encoded at the full frame size, and its dark modules are written as luma
            // 0.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    if (code.get(x, y)) {
                        nv21[y * size.width + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void frameWithCodeShowsItsText() throws Exception {
        ScanActivity activity = Robolectric.setupActivity(ScanActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        // The fake holder does not call surfaceCreated on its own; calling it here is what makes
        // the activity open its camera and start preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the activity's private mCamera field through reflection.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowCamera.invokePreviewCallback(frame(size, null));
        assertFalse(activity.isFinishing());

        String text = "http://www.bookshare.example/book/3 走路捐书";
        shadowCamera.invokePreviewCallback(frame(size, text));
        assertEquals(text, ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
