/*
 * Keeps one shared camera handle for the video screens. It opens the camera whose facing matches
 * the chosen side, sets it up for portrait capture and records the video sizes it reports, then
 * hands the handle to the preview and recording code. Switching sides releases the current handle
 * and opens the other one, because only one handle is held, in one field. Any failure while
 * opening releases the handle and surfaces as MCException with code 12, which the callers treat as
 * the camera being unavailable.
 */
package com.daldania.xunle.view.video;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class  CameraManager {

    /**
     * Created on the first getInstance call and shared afterwards, so every caller sees the same
     * camera handle and facing choice.
     */
    private static CameraManager instance = null;

    private static final String TAG  = "CameraManager";

    private List<Camera.Size> mSupportVideoSizes;

    /**
     * Filled by openCamera on API 11 and later; null before that.
     */
    public List<Camera.Size> getmSupportVideoSizes() {
		return mSupportVideoSizes;
	}

	//camera facing  0 back  1 front
    private int cameraFacingType = 0;

    /**
     * Null while no camera is open; releaseCamera sets it back to null, and getCamera reopens on
     * demand.
     */
    private Camera mCamera = null;

    private CameraManager(){

    }

    public static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * Opens the first camera whose facing equals cameraFacingType; below API 9 only the default
     * camera can be opened. If no camera matches and none was held, mCamera stays null,
     * getParameters throws, and the call ends in MCException(12) after releasing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void openCamera() throws MCException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int cameraCount = Camera.getNumberOfCameras();
                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraInfo.facing == cameraFacingType) {
                        mCamera = Camera.open(camIdx);
                        break;
                    }
                }
            } else {
                mCamera = Camera.open();
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.set("orientation", "portrait");
            parameters.set("rotation", 90);
            // Rotating the preview 90 degrees shows it upright on a portrait screen; the two
            // parameters above pass the same portrait setting to the driver.
            mCamera.setDisplayOrientation(90);
            mCamera.setParameters(parameters);
            // Takes the camera back for this process; RecorderManager unlocks it again before
            // handing it to MediaRecorder.
            mCamera.lock();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mSupportVideoSizes = parameters.getSupportedVideoSizes();
                // fall back to the single "video-size" parameter when no list is reported
                if(mSupportVideoSizes==null || mSupportVideoSizes.isEmpty()) {
                    String videoSizeStr = parameters.get("video-size");
                    DebugLog.logInfo(TAG,videoSizeStr);
                    mSupportVideoSizes=new ArrayList<Camera.Size>();
                    if(!StringUtil.isEmpty(videoSizeStr)){
                        // A value such as "640x480" splits into "640" and "480" and becomes one
                        // 640 by 480 size. A value with no "x" leaves the list empty, and
                        // non-numeric parts are logged and skipped.
                        String[] vs=videoSizeStr.split("x");
                        if(vs.length>1){
                            try{
                            int w=Integer.parseInt(vs[0]);
                            int h=Integer.parseInt(vs[1]);
                                Camera.Size s=mCamera.new Size(w,h);
                                mSupportVideoSizes.add(s);
                            }catch(Exception e){
                                DebugLog.logError(TAG, e.toString());
                            }
                        }
                    }
                }
                for(Camera.Size s: mSupportVideoSizes){
                    DebugLog.logInfo(TAG,""+s.width+"<>"+s.height);
                }
            }

        } catch (Exception e) {
            DebugLog.logError(TAG, "Open Camera error\n" + e.toString());
            // Releasing before throwing leaves mCamera null, so a later getCamera tries a fresh
            // open.
            releaseCamera();
            throw new MCException(12);
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void stopPreview(){
        if(mCamera!=null){
            mCamera.stopPreview();
        }
    }

    public void startPreview(SurfaceHolder holder){
        if(mCamera!=null){
        	try {
        		// The display must be set before startPreview. Failures are only logged, so the
        		// caller gets no signal that the preview did not start.
        		mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                DebugLog.logError(TAG, "Error setting camera preview: " + e.toString());
            }
        }
    }

    public boolean isUseBackCamera(){
        // The values 0 and 1 match the back and front facing constants of Camera.CameraInfo, which
        // openCamera compares against.
        return cameraFacingType == 0;
    }

    public void useBackCamera(){
        cameraFacingType = 0 ;
    }

    public void useFrontCamera(){
        cameraFacingType = 1;
    }

    public void changeCamera(SurfaceHolder holder) throws MCException{
        if(cameraFacingType==0){
            useFrontCamera();
        }else if(cameraFacingType==1){
            useBackCamera();
        }
        // The current handle is stopped and released before openCamera replaces mCamera; otherwise
        // the old camera would stay open with no reference to it.
        stopPreview();
        releaseCamera();
        openCamera();
        startPreview(holder);
    }

    /**
     * Opens lazily with the current facing, so the result is non-null unless openCamera throws.
     */
    public Camera getCamera() throws MCException{
        if(mCamera==null){
            openCamera();
        }
        return mCamera;
    }

}
