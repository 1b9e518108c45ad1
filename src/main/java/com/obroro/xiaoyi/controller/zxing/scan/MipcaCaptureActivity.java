/*
 * The camera opens only once the surface exists, the activity is resumed and camera permission is
 * granted; onResume and surfaceCreated both try to open it. Frames come one at a time through a
 * one-shot preview callback and are decoded on a single-thread executor. The UI thread then
 * finishes with the code or asks for another frame. A number typed in InputNoActivity takes the
 * same path as a scanned code.
 */
package com.obroro.xiaoyi.controller.zxing.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.controller.lock.LockingActivity_;
import com.obroro.xiaoyi.controller.zxing.InputNoActivity_;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a bike's QR code from the camera preview, or takes the number typed in InputNoActivity.
 * Started from the map (extra source=main) it opens LockingActivity with the code as "url";
 * otherwise it returns the code as "bikeNo" with RESULT_OK.
 */
public class MipcaCaptureActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {
    private static final int REQUEST_INPUT = 1;
    private static final int REQUEST_CAMERA = 2;

    private SurfaceHolder mHolder;
    /**
     * Set and cleared by the surface callbacks; onResume opens the camera only when the surface
     * already exists, otherwise surfaceCreated does it.
     */
    private boolean mHasSurface;
    private Camera mCamera;
    private final QRCodeReader mReader = new QRCodeReader();
    // Frames are decoded one at a time off the UI thread.
    private ExecutorService mDecoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        mHolder.addCallback(this);
        findViewById(R.id.capture_back).setOnClickListener(this);
        findViewById(R.id.capture_input).setOnClickListener(this);
        // Without the grant openCamera returns early, so only manual input works until permission
        // is given.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new executor each time, since onPause shut the old one down and it can take no more
        // tasks.
        mDecoder = Executors.newSingleThreadExecutor();
        if (mHasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        mDecoder.shutdownNow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.capture_back) {
            finish();
        } else if (v.getId() == R.id.capture_input) {
            startActivityForResult(new Intent(this, InputNoActivity_.class), REQUEST_INPUT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // InputNoActivity must put the number in the "bikeNo" extra.
        if (requestCode == REQUEST_INPUT && resultCode == RESULT_OK) {
            onScanned(data.getStringExtra("bikeNo"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant the camera opens in onResume, which follows this call.
        if (requestCode == REQUEST_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "未获得相机权限，请手动输入车辆编号", Toast.LENGTH_SHORT).show();
        }
    }

    private void onScanned(String code) {
        if ("main".equals(getIntent().getStringExtra("source"))) {
            startActivity(new Intent(this, LockingActivity_.class).putExtra("url", code));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("bikeNo", code));
        }
        finish();
    }

    private void openCamera() {
        // Returns at once if the camera is already open or permission is missing, so the two
        // callers open it only once.
        if (mCamera != null
                || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Opens the first back-facing camera; null when the device has none.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
            // Turns only the displayed preview to portrait; the frame bytes stay in the sensor's
            // landscape layout.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            // Only the next frame is delivered; the decoder re-arms the callback after a miss, so
            // at most one frame is being worked on at a time.
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            // Releases whatever was opened, leaving mCamera null for the next try.
            closeCamera();
            Toast.makeText(this, "无法打开相机，请手动输入车辆编号", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame arrives for a camera that is
            // being released.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Read on the preview thread while the camera is still open; the task only keeps the width
        // and height.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // Once onPause has run, the executor is shut down and would reject the task, so the frame
        // is dropped.
        if (mDecoder.isShutdown()) {
            return;
        }
        mDecoder.execute(new Runnable() {
            @Override
            public void run() {
                final String code = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mCamera is checked because the camera may have closed while the frame
                        // was being decoded.
                        if (code != null) {
                            onScanned(code);
                        } else if (mCamera != null) {
                            // Nothing found in this frame: ask for the next one.
                            mCamera.setOneShotPreviewCallback(MipcaCaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * The preview is NV21, whose first width x height bytes are the luminance plane that zxing
     * reads. A QR code decodes in any rotation, so the landscape frame is used as it is.
     */
    private String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // ReaderException covers both "no code found" and unreadable codes; either way the
            // frame counts as a miss.
            return null;
        } finally {
            // Runs after hits and misses alike, clearing the reader's state before the next frame.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        closeCamera();
    }
}
