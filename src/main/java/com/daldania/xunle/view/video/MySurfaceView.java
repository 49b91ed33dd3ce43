/*
 * Ties the shared camera's preview to this surface's lifetime. A created or resized surface starts
 * preview on it, and a destroyed one stops preview. Opening and releasing the camera are left to
 * other callers, and startPreview does nothing while no camera is open.
 */
package com.daldania.xunle.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    private CameraManager cameraManager = null;

    public MySurfaceView(Context context) {
        super(context);
        initCameraManager(context);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCameraManager(context);
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCameraManager(context);
    }

    public void initCameraManager(Context context) {
        cameraManager = CameraManager.getInstance();
        // The push-buffer surface type is needed for camera preview on old Android versions and is
        // ignored on newer ones.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // The preview is stopped before it is bound to the changed surface again.
        cameraManager.stopPreview();
        cameraManager.startPreview(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager.startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.stopPreview();
    }

}
