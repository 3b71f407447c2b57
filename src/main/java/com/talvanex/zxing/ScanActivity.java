/*
 * Scans a code from the live camera preview. Once the surface exists, the default camera is opened
 * and bound to it. Each preview frame is decoded for any format MultiFormatReader supports, and
 * the first success shows the text, toasts it and closes the screen. The camera is released when
 * the surface goes away, and a camera that cannot open ends the screen with a toast.
 */
package com.talvanex.zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.IOException;

/**
 * 扫一扫：打开相机预览，逐帧识别二维码/条码，识别到后显示内容并关闭
 */
@ContentView(R.layout.activity_scan)
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = ScanActivity.class.getSimpleName();
    @ViewInject(R.id.surface_view)
    private SurfaceView mSurfaceView;
    @ViewInject(R.id.tv_result)
    private TextView mTvResult;

    private Camera mCamera;
    private MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Camera work waits for the surface callbacks, because a preview needs a ready surface.
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            LogUtils.d(TAG, "打开相机失败：" + e);
            ToastUtils.toastShow(this, "无法打开相机", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // This turns only the on-screen preview to portrait; the frame bytes given to
        // onPreviewFrame keep the sensor's orientation.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The frame callback is removed before stopping, so no frame arrives for a released
            // camera; mCamera is null here if opening failed.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 每一帧预览（NV21）取亮度平面识别，找不到就等下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is read; the first width × height bytes of an NV21 frame are the
        // luminance the reader needs.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The callback is removed before anything else so later frames are not decoded again
            // while the screen finishes.
            camera.setPreviewCallback(null);
            mTvResult.setText(result.getText());
            ToastUtils.toastShow(this, result.getText(), Toast.LENGTH_LONG);
            finish();
        } catch (NotFoundException e) {
            // 这一帧没有码，继续扫描
        }
    }
}
