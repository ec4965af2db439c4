/*
 * Scans QR codes from the live camera preview. Camera permission is requested on create. The
 * camera is opened in onResume when permission is already held, or in the grant callback, and it
 * is released in onPause. Each preview frame is decoded with zxing until one succeeds; then frames
 * stop and the text goes to TextAnalyzer. A close broadcast finishes the activity.
 */
package com.evderio.vip.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.widget.Toast;

import com.evderio.vip.android.R;
import com.evderio.vip.android.ui.CaptureResultFragment;
import com.evderio.vip.utils.PermissionManager;
import com.evderio.vip.utils.TextAnalyzer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * 扫一扫：相机预览帧交给 zxing 解码，结果交给 TextAnalyzer
 */
public class QRCodeCaptureActivity extends Activity implements CaptureResultFragment.CaptureListener,
        Camera.PreviewCallback, PermissionManager.OnRequestPermissionCallback {

    /**
     * Broadcasting this action finishes an open capture screen, since the receiver stays
     * registered from onCreate to onDestroy.
     */
    public static final String ACTION_CLOSE = "com.evderio.vip.android.QRCodeCapture.close";
    private static final int REQUEST_CAMERA = 1;

    private Camera mCamera;
    private SurfaceView mPreviewView;

    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_capture);
        mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
        registerReceiver(mCloseReceiver, new IntentFilter(ACTION_CLOSE));
        PermissionManager.requestPermissions(this, REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA});
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera. mCamera is then nulled so the next openCamera opens it again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }

    private void openCamera() {
        // Both onResume and the permission-granted callback can call this, so an already open
        // camera is left as it is.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mPreviewView.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure is reported with a toast. A camera opened before the failure stays in
            // mCamera and is released in onPause.
            e.printStackTrace();
            Toast.makeText(this, R.string.qrcode_capture_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is used as the scan area, sized from the current preview size, with no
        // horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Clearing the callback first means only the first successfully decoded frame is
            // handled.
            camera.setPreviewCallback(null);
            handleDecode(this, result, null, 1f);
        } catch (ReaderException e) {
            // 本帧没有二维码，等下一帧
        }
    }

    @Override
    public void handleDecode(Context context, Result rawResult, Bitmap barcode, float scaleFactor) {
        // Only the decoded text is used; the bitmap and scale factor are ignored.
        new TextAnalyzer(context, rawResult.getText()).doProject();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onRequestPermissionGranted(int requestCode, List<String> permission) {
        // An empty granted list does not open the camera.
        if (!permission.isEmpty()) {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionDenied(int requestCode, List<String> permission) {
        // A denied camera permission ends the screen, since scanning cannot work without it.
        if (!permission.isEmpty()) {
            Toast.makeText(this, R.string.qrcode_capture_camera_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
