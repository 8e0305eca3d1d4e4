/*
 * Opens the camera in onResume and releases it in onPause. Preview starts only once both the
 * camera and the SurfaceView surface exist, whichever comes second. Frames are requested one at a
 * time with setOneShotPreviewCallback and decoded by ZXing, restricted to QR codes. A failed
 * decode asks for the next frame, so decoding runs frame by frame until a code is read or the
 * activity pauses. hasSurface carries the surface state across pause and resume.
 */
package com.rennetor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.utils.ToastUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码扫描: 相机预览 (preview_view) 逐帧识别, 读到后以 RESULT_OK 返回, 文字在 extra "result" 中
 */
@SuppressWarnings("deprecation")
public class ScanActvity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String RESULT = "result";

    private SurfaceView previewView;
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume checks it to decide between
     * starting the preview at once and waiting for the callback.
     */
    private boolean hasSurface = false;
    /**
     * Frame size read in startPreview, which onPreviewFrame needs because the NV21 buffer carries
     * no dimensions.
     */
    private int previewWidth;
    private int previewHeight;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        // Limiting the formats to QR_CODE keeps MultiFormatReader from trying every other format
        // on each frame. CHARACTER_SET decides how byte-mode content becomes text.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opening fails when the camera is unavailable or permission is missing. The activity
            // then finishes with no result set, so the caller gets RESULT_CANCELED.
            camera = Camera.open();
        } catch (RuntimeException e) {
            ToastUtil.showShort("无法打开相机");
            finish();
            return;
        }
        // A surface that survived the pause will not fire surfaceCreated again, so the preview
        // starts here; otherwise surfaceCreated starts it.
        if (hasSurface) {
            startPreview(previewView.getHolder());
        } else {
            previewView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Clears the pending frame request before stopping and releasing, then nulls camera,
            // which onPreviewFrame checks before asking for another frame.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // With no surface yet, the callback added in onResume is still registered; it is removed
        // here and added again on the next onResume.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rotates only the on-screen preview to portrait. Frame data keeps the sensor's
        // orientation, so decoding uses previewWidth by previewHeight unrotated.
        camera.setDisplayOrientation(90);
        // Reads the size the camera will actually deliver; nothing here changes it, so it is the
        // camera's default.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.startPreview();
        camera.setOneShotPreviewCallback(this);
    }

    /** 识别一帧 (NV21); 识别不出则取下一帧 */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        try {
            // Uses the whole frame as the crop, e.g. a 640x480 preview decodes the 640x480
            // luminance bytes at the front of the NV21 buffer. The final false means no horizontal
            // flip.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false))));
            setResult(RESULT_OK, new Intent().putExtra(RESULT, result.getText()));
            finish();
        } catch (ReaderException e) {
            // camera is null after onPause, so a late frame does not ask a released camera for
            // another frame.
            if (camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
        } finally {
            // decodeWithState keeps the reader's state from one call to the next, so it is reset
            // after every frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A second surfaceCreated while the flag is set does nothing. With camera still null, only
        // the flag is recorded.
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) {
                startPreview(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is not stopped here; the next surfaceCreated restarts it through
        // startPreview if the camera is open.
        hasSurface = false;
    }

    /** 结果回到调用者的 onActivityResult(requestCode, RESULT_OK, data) */
    public static void startThisActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScanActvity.class), requestCode);
    }
}
