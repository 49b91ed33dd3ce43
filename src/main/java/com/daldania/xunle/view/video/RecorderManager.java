/*
 * Records video in segments with MediaRecorder on the shared camera and tracks the total recorded
 * time across them. Each startRecord sets up a fresh recorder that writes the next numbered file
 * in the video directory. stopRecord adds that segment's duration to the total and returns the
 * camera. checkIfMax compares the running total against a limit and stops the segment when the
 * limit is reached; after that, no new segment starts until reset. reset deletes the segment files
 * and zeroes the totals, and the caller merges the file list.
 */
package com.daldania.xunle.view.video;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 视频录制管理类
 *
 */
public class RecorderManager {
    private MediaRecorder mMediaRecorder = null;
    private CameraManager cameraManager = null;
    /**
     * Taken from PathUtil on construction; segments are written under it as index.mp4.
     */
    private String parentPath = null;
    /**
     * Segment paths in the order the segments were set up, which is the order the activity merges
     * them.
     */
    private List<String> videoTempFiles;
    private SurfaceView mySurfaceView = null;
    /**
     * Set once the limit is reached; blocks new segments until reset.
     */
    private boolean isMax = false;
    /**
     * Milliseconds recorded by segments that have already stopped.
     */
    private int totalTime = 0;
    private boolean isRecording = false;
    /**
     * Wall-clock start of the running segment, in milliseconds.
     */
    private long videoStartTime;
    /**
     * One permit. It is taken when a recorder is set up and returned in stopRecord, or at once when
     * the setup or start fails, so a second setup waits until the previous segment is stopped.
     */
    private final Semaphore semp = new Semaphore(1);


    public RecorderManager(SurfaceView mySurfaceView) {
        videoTempFiles = new ArrayList<>();
        cameraManager = CameraManager.getInstance();
        this.mySurfaceView = mySurfaceView;
        // 默认路径param
        parentPath = PathUtil.getVideoDirectory();
        reset();
    }

    /**
     * Returns the total recorded milliseconds, capped at max_time, including the running segment
     * while recording. Example: with 1000 ms stored and a segment started 2500 ms ago, the total
     * is 3500, which is at least 3000, so the segment is stopped, isMax is set and 3000 is
     * returned. stopRecord runs before isMax is set, so that segment's time is still added.
     */
    public long checkIfMax(long time, long max_time) throws MCException {

        if (isRecording) {
            time = totalTime + (time - videoStartTime);
            if (time >= max_time) {
                stopRecord();
                isMax = true;
                return max_time;
            } else {
                return time;
            }
        } else {
            time = totalTime;
            if (time >= max_time) {
                return max_time;
            } else {
                return time;
            }
        }
    }

    /**
     * Uses the same sum as checkIfMax but only reports whether it is strictly above min_time, with
     * no side effects.
     */
    public boolean checkIfMin(long time, long min_time) {
        if (isRecording) {
            time = totalTime + (time - videoStartTime);
            if (time > min_time) {

                return true;
            } else {
                return false;
            }
        } else {
            time = totalTime;
            if (time > min_time) {

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Deletes the recorded files and replaces the list, so a list obtained earlier from
     * getVideoTempFiles keeps the old paths.
     */
    public void reset() {
        for (String fileName : videoTempFiles) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        }
        videoTempFiles = new ArrayList<>();
        isRecording = false;
        totalTime = 0;
        isMax = false;
    }

    public List<String> getVideoTempFiles() {
        return videoTempFiles;
    }

    public String getVideoParentpath() {
        return parentPath;
    }


    @SuppressLint({"InlinedApi", "NewApi"})
    private boolean initVideoRecorder() throws MCException {

        boolean mPrepared = false;

        // After the limit is reached, nothing is set up, no permit is taken and false is returned.
        if (!isMax) {
            semp.acquireUninterruptibly();
            // The camera must be unlocked before MediaRecorder can use it; getCamera opens it if
            // needed. The calls below follow MediaRecorder's required order: camera and sources,
            // then output format, then encoders, size, output file and preview, then prepare.
            cameraManager.getCamera().unlock();

            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(cameraManager.getCamera());

            try {
                // If the camcorder sources are refused, the default sources are used instead.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            } catch (Exception e) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
                e.printStackTrace();
            }

            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            }

            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoEncodingBitRate(1 * 1000000);
            mMediaRecorder.setAudioEncodingBitRate(64000);
            try {
                // A size the device rejects is skipped, leaving the recorder's own default size.
                mMediaRecorder.setVideoSize(640, 480);
            } catch (Exception e) {
                e.printStackTrace();
            }

            StringBuilder fileName = new StringBuilder();
            fileName.append(parentPath);
            fileName.append("/");
            // The index is the number of earlier segments, so the third segment writes
            // parentPath/2.mp4.
            fileName.append(videoTempFiles.size());
            fileName.append(".mp4");
            mMediaRecorder.setOutputFile(fileName.toString());
            // Added before prepare, so a segment whose prepare fails still appears in the list.
            videoTempFiles.add(fileName.toString());
            mMediaRecorder.setPreviewDisplay(mySurfaceView.getHolder().getSurface());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                if (cameraManager.isUseBackCamera()) {
                    // These hints match CameraManager's 90-degree portrait display: 90 for the
                    // back camera, 270 for the front one.
                    mMediaRecorder.setOrientationHint(90);
                } else {
                    mMediaRecorder.setOrientationHint(270);
                }
            }

            try {
                mMediaRecorder.prepare();
                mPrepared = true;
            } catch (IllegalStateException e) {
                DebugLog.logDebug("VideoPreview", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
                semp.release();
            } catch (IOException e) {
                DebugLog.logDebug("VideoPreview", "IOException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
                semp.release();
            }
        }
        return mPrepared;
    }

    /**
     * Does nothing when no recorder is held.
     */
    private void releaseMediaRecorder() throws MCException {

        if (mMediaRecorder != null) {
            // clear recorder configuration
            mMediaRecorder.reset();
            // release the recorder object
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Lock camera for later use i.e taking it back from MediaRecorder
            cameraManager.getCamera().lock();
        }
    }

    /**
     * Failures are shown as a toast, not thrown. isRecording and videoStartTime are set only after
     * start succeeds, so a failed start adds no time.
     */
    public void startRecord() {
        try{
            if (initVideoRecorder()) {
                mMediaRecorder.start();
                isRecording = true;
                videoStartTime = System.currentTimeMillis();
            } else {
                releaseMediaRecorder();
            }
        } catch (Exception e) {
            e.printStackTrace();
            semp.release();
            ToastUtils.showToast("该操作系统不支持此功能", MainApplication.configureLogging());
        }
    }

    public void stopRecord() throws MCException {

        // Once isMax is set, checkIfMax has already added the last segment, so later calls add
        // nothing. Without a running segment (a failed start, a second stop) there is none to add.
        if (!isMax && isRecording) {
            totalTime += (System.currentTimeMillis() - videoStartTime);
            videoStartTime = 0;
        }
        isRecording = false;
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // A segment stopped before any data was written throws here; its file is left
                // unplayable, and the merge skips it.
                e.printStackTrace();
            }
        }
        releaseMediaRecorder();
        // getCamera reopens the camera if it was released in the meantime, so this call may open
        // it again.
        cameraManager.getCamera().lock();
        semp.release();
    }

    private class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size src, Camera.Size desc) {
            return desc.width - src.width;
        }
    }
}
