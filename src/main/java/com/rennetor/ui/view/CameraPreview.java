/*
 * Shows a live camera preview on a SurfaceView. The camera is opened in the constructor and
 * reopened in surfaceCreated after stop has released it. surfaceChanged does the setup each time
 * the surface changes: it matches the preview rotation to the display, picks preview and picture
 * sizes, starts the preview, remeasures, and then calls the ready callback. onMeasure uses the
 * mPreviewSize chosen there to shrink the view to the preview's aspect ratio. surfaceDestroyed
 * calls stop, so the camera is released whenever the surface goes away.
 */
package com.rennetor.ui.view;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览: 构造时打开 cameraId 号相机, Surface 就绪后开始预览并回调 PreviewReadyCallback;
 * FitToParent 按预览比例缩放到父布局内. stop() 停止预览并释放相机.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public enum LayoutMode {
        FitToParent // 完整显示预览, 可能留边
    }

    public interface PreviewReadyCallback {
        void onPreviewReady();
    }

    private final Activity mActivity;
    private final int mCameraId;
    private final LayoutMode mLayoutMode;
    /**
     * Null between stop and the next surfaceCreated.
     */
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    /**
     * True from startPreview in surfaceChanged until the next takePicture or stop, and autoFocus
     * does nothing outside that span.
     */
    private boolean mPreviewing = false;
    private PreviewReadyCallback mPreviewReadyCallback;

    public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        mActivity = activity;
        mCameraId = cameraId;
        mLayoutMode = mode;
        mCamera = Camera.open(cameraId);
        getHolder().addCallback(this);
    }

    public void setOnPreviewReady(PreviewReadyCallback callback) {
        mPreviewReadyCallback = callback;
    }

    public Camera.Parameters getParameters() {
        return mCamera.getParameters();
    }

    public void setParameters(Camera.Parameters parameters) {
        mCamera.setParameters(parameters);
    }

    public void takePicture(Camera.PictureCallback callback) {
        mCamera.takePicture(null, null, callback);
        mPreviewing = false; // 拍照后预览停止
    }

    public void autoFocus() {
        if (mPreviewing) {
            mCamera.autoFocus(null);
        }
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // stop released the camera, for example when the previous surface was destroyed, so it is
        // reopened for the new one.
        if (mCamera == null) {
            mCamera = Camera.open(mCameraId);
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        // The preview is stopped before its orientation and size change, and restarted at the end
        // of this method.
        mCamera.stopPreview();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        // The display rotation constant 0..3 times 90 gives degrees, so ROTATION_90 gives 90.
        int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Front cameras are mirrored, so their angle is negated. Example at display rotation 0: a
        // back camera with sensor orientation 90 gives 90, and a front camera with 270 gives (360
        // - 270) % 360 = 90.
        int orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(orientation);

        Camera.Parameters params = mCamera.getParameters();
        // At 90 or 270 degrees the camera's width lies along the surface height, so the bounds are
        // swapped before sizes are matched.
        boolean portrait = orientation % 180 != 0;
        mPreviewSize = bestSize(params.getSupportedPreviewSizes(), portrait ? height : width, portrait ? width : height);
        if (mPreviewSize != null) {
            params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        }
        // Unbounded limits make bestSize return the largest supported picture size by area.
        Camera.Size pictureSize = bestSize(params.getSupportedPictureSizes(), Integer.MAX_VALUE, Integer.MAX_VALUE);
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }
        mCamera.setParameters(params);
        mCamera.startPreview();
        mPreviewing = true;
        // Remeasures now that mPreviewSize is known, so onMeasure can apply the preview ratio.
        requestLayout();
        if (mPreviewReadyCallback != null) {
            mPreviewReadyCallback.onPreviewReady();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /** 不超过 w x h 的最大尺寸; 都超过时取第一个 */
    private static Camera.Size bestSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            // Keeps the largest area that fits both bounds, and on a tie the earlier size wins.
            // Example: from 640x480, 1280x720 and 1920x1080 within 1280x1000, it picks 1280x720.
            if (s.width <= w && s.height <= h && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Before surfaceChanged sets mPreviewSize, or when a spec size is zero, the view takes the
        // full spec size.
        if (mLayoutMode == LayoutMode.FitToParent && mPreviewSize != null && w > 0 && h > 0) {
            // Rotation 0 or 180 counts as portrait, so the ratio becomes height/width of the
            // camera size, which is the shown image's width over its height.
            boolean portrait = mActivity.getWindowManager().getDefaultDisplay().getRotation() % 2 == 0;
            float ratio = portrait ? (float) mPreviewSize.height / mPreviewSize.width
                    : (float) mPreviewSize.width / mPreviewSize.height;
            // Fits inside the spec. Example in portrait with preview 1280x720: the ratio is
            // 0.5625. A 1080x1500 spec needs 1080 / 0.5625 = 1920 > 1500 in height, so w becomes
            // 1500 * 0.5625 = 843 and h stays 1500.
            if (w / ratio <= h) {
                h = (int) (w / ratio);
            } else {
                w = (int) (h * ratio);
            }
        }
        setMeasuredDimension(w, h);
    }
}
