/*
 * Shows the camera preview in a full-size TextureView and owns the Camera's lifetime. The camera
 * opens when the texture's surface becomes available and is stopped and released when that surface
 * is destroyed, so getCamera returns null outside that window. getCameraDisplayOrientation uses
 * the cameraId that was chosen when the camera opened.
 */
package com.elnoren.facedetection.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The camera preview: a TextureView filling this view. The front camera (the first camera when
 * there is none) is opened and previews on it once its surface is ready, and is released with it.
 */
public class CameraView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private TextureView textureView;
    private Camera camera;
    private int cameraId;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Camera getCamera() {
        return camera;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Degrees to turn the front camera's picture for the display's rotation, mirror included.
     */
    public int getCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Example: sensor orientation 270 at rotation 0 gives (360 - 270) % 360 = 90; at rotation
        // 1 (90 degrees) it gives (360 - 0) % 360 = 0, the outer modulo mapping 360 to 0.
        return (360 - (info.orientation + rotation * 90) % 360) % 360;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Scans from the highest index down, so the lowest-numbered front camera wins; with none,
        // cameraId keeps its earlier value, 0 at first.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; --i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) cameraId = i;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewTexture(surface);
            camera.setDisplayOrientation(getCameraDisplayOrientation());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // camera is null if the surface never became available.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Returning true tells the TextureView that it may release the surface now.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
