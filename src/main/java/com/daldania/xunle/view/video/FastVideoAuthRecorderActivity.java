/*
 * Records a short front-camera clip after an on-screen countdown, merges the recorded segments
 * into one MP4 and returns its path as the activity result. onResume opens the camera and drives a
 * chain of delayed Handler messages: countdown ticks first, then once-a-second elapsed-time
 * updates read from RecorderManager. When the total reaches MAX_TIME, the segments are merged and
 * the screen finishes. Pausing stops the current segment and releases the camera; resuming
 * continues either the countdown or the recording as a new segment. Back and the home key discard
 * the clips.
 */
package com.daldania.xunle.view.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.mediator.AuthMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.CacheFileUtils;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.MyTipsDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 普通效验录制视频
 *
 */
public class FastVideoAuthRecorderActivity extends AbstractActivity {

    private static final String TAG = "FastVideoAuthRecorderActivity";
    private static final int MSG_RECORDER = 1;
    private static final int MSG_REC_START_COUNTDOWN = 3;
    /**
     * Recording limit in milliseconds. The on-screen seconds left are computed as 3 - time/1000,
     * so this value and that 3 go together.
     */
    public static long MAX_TIME = 3000;
    public static long MIN_TIME = 3000;
    private CameraManager cameraManager;
    private RecorderManager recorderManager;
    private UserMediator userMediator;
    private AuthMediator authMediator;
    /**
     * isRun tracks start/stop calls, isVisible limits handler work to the resumed state, and
     * isFirst makes the next onResume restart the countdown from 5.
     */
    private boolean isRun = false, isVisible = false, isFirst = true;
    private SurfaceView surfaceView;
    private TextView timeCountView;
    private Context context;
    /**
     * Seconds left before recording starts. It reaches 0 once the countdown finishes, which
     * onResume and the handler use to tell the countdown phase from the recording phase.
     */
    public int countDown = 5;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = FastVideoAuthRecorderActivity.this;
        setContentView(R.layout.video_fast_auth_layout);
        initMediator();
        initView();
        initManager();
        // Catches the home key so the screen can discard its clips; the receiver is unregistered
        // in onDestroy.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Stopping adds the running segment's time to the recorder's total. Error code 12 means the
     * camera could not be reached, and the tips dialog is shown.
     */
    private void stopRecord() {
        try {
            recorderManager.stopRecord();
        } catch (MCException e) {
            e.printStackTrace();
            if (e.getErrorCode() == 12) {
                showTipsDialog();
            }
        } finally {
            muteAll();
        }
        isRun = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        try {
            // The front camera is chosen before each open because CameraManager is shared and may
            // hold the other facing.
            cameraManager.useFrontCamera();
            cameraManager.openCamera();
        } catch (MCException e) {
            e.printStackTrace();
            if (e.getErrorCode() == 12) {
                showTipsDialog();
            }
        }

        if (isFirst) {
            countDown = 5;
            // obtainMessage receives countDown before and after the decrement. With countDown 5,
            // arg1 is 5 (shown), arg2 is 4, and countDown becomes 4. The first tick appears one
            // second later.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_REC_START_COUNTDOWN, countDown--, countDown), 1000);
            isFirst = false;
            return;
        }
        // After a pause the countdown continues from where it stopped. Once it has reached 0,
        // recording resumes as a new segment whose time is added to the earlier ones.
        if (countDown > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_REC_START_COUNTDOWN, countDown--, countDown), 1000);
        } else {
            startRecord();
            // 更新countView
            try {
                // Sends the elapsed total at once to restart the once-a-second time updates.
                long time = recorderManager.checkIfMax(System.currentTimeMillis(), MAX_TIME);
                handler.sendMessage(handler.obtainMessage(MSG_RECORDER, time));
            } catch (MCException e) {
            }
        }

    }

    @Override
    protected void onPause() {
        // Cleared first so a message handled during teardown does no recording work.
        isVisible = false;
        super.onPause();
        // The recorder is stopped before the camera is released, because MediaRecorder holds the
        // camera while recording. Pending ticks are then dropped so nothing restarts while paused.
        stopRecord();
        cameraManager.releaseCamera();
        handler.removeMessages(MSG_REC_START_COUNTDOWN);
        handler.removeMessages(MSG_RECORDER);
    }

    private void initMediator() {
        authMediator = (AuthMediator) mediatorManager.getMediator("AuthMediator");
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
    }

    private void initManager() {
        // initView must have run first, because the recorder keeps the SurfaceView it is given
        // next.
        cameraManager = CameraManager.getInstance();
        // 设置surfaceview
        recorderManager = new RecorderManager(surfaceView);
    }

    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        timeCountView = (TextView) findViewById(R.id.timeCountTextView);
    }

    public void muteAll() {
        List<Integer> stream_type = new ArrayList<>();

        Field[] declaredFields = AudioManager.class.getFields();
        for (Field f : declaredFields) {
            if (f.getName().startsWith("STREAM_")) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                    try {
                        stream_type.add((Integer) f.get(null));
                    } catch (IllegalArgumentException e1) {
                    } catch (IllegalAccessException e1) {
                    }
                }
            }
        }
    }

    public void onClickFinish() {
        // If merging produced no file (no usable segments or an I/O error), the caller gets
        // RESULT_CANCELED. Otherwise the merged path is returned under "path".
        combineFiles();
        if (!new File(getFinalVideoFileName()).exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // 删除视频合成的所有视频碎片
        recorderManager.reset();
        Intent data = new Intent();
        data.putExtra("path", getFinalVideoFileName());
        setResult(RESULT_OK, data);
        finish();

    }

    /**
     * isRun is set even if the recorder failed to start, because RecorderManager reports start
     * failures by toast rather than by throwing.
     */
    private void startRecord() {
        try {
            recorderManager.startRecord();
        } finally {
            muteAll();
        }
        isRun = true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; onClickCancel then stops recording and clears
        // the video directory.
        super.onBackPressed();
        onClickCancel();
    }


    public void onClickCancel() {

        stopRecord();
        // Clears the recorder's video directory so the recorded clips are discarded.
        CacheFileUtils.clearDirectory(new File(recorderManager.getVideoParentpath()));
        finish();
    }


    /**
     * Merges the segments in recording order. The audio ("soun") and video ("vide") tracks of each
     * file are collected, then joined end to end with AppendTrack into one track of each kind. A
     * segment that fails to parse is skipped rather than ending the merge.
     */
    private void combineFiles() {
        try {
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for (String filename : recorderManager.getVideoTempFiles()) {
                try {
                    Movie movie = MovieCreator.build(filename);

                    for (Track t : movie.getTracks()) {
                        if (t.getHandler().equals("soun")) {
                            audioTracks.add(t);
                        }
                        if (t.getHandler().equals("vide")) {
                            videoTracks.add(t);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Movie result = new Movie();

            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            String filepath = getFinalVideoFileName();
            File target = new File(filepath);
            // RandomAccessFile in "rw" mode does not truncate, so an older, longer file is removed
            // first to avoid leftover trailing bytes.
            if (target.exists()) {
                target.delete();
            }
            FileChannel fc = new RandomAccessFile(String.format(filepath), "rw").getChannel();
            out.writeContainer(fc);
            fc.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write removes the partial output, so onClickFinish reports a cancel.
            new File(getFinalVideoFileName()).delete();
        }
    }


    /**
     * The recorder's directory path with video.mp4 appended directly; no separator is added here.
     */
    public String getFinalVideoFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append(recorderManager.getVideoParentpath());
        sb.append("video.mp4");
        return sb.toString();
    }


    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message dismisses any open progress dialog.
            ProgressDialogHelper.dismissProgress();
            switch (msg.what) {

                case MSG_RECORDER:// 更新录制时间
                    if (isVisible) {
                        long time = (Long) msg.obj;
                        DebugLog.logError(TAG, "recorder--milliseconds--->" + time);
                        String format = "%s秒";
                        // Whole seconds left out of 3: 0 ms shows 3, 1500 ms shows 2, 3000 ms
                        // shows 0.
                        timeCountView.setText(String.format(format, 3 - time / 1000));
                        // At the limit, checkIfMax has already stopped the recorder. The merge
                        // runs only if the countdown finished, and isFirst makes a later resume
                        // start a fresh countdown.
                        if (time >= MAX_TIME) {
                            stopRecord();
                            if (countDown == 0) {
                                onClickFinish();
                            }
                            isFirst = true;
                        } else {

                            try {
                                // While under the limit, the next update is scheduled one second
                                // out.
                                time = recorderManager.checkIfMax(System.currentTimeMillis(), MAX_TIME);
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_RECORDER, time), 1000);
                            } catch (MCException e) {
                            }
                        }
                    }
                    break;
                case MSG_REC_START_COUNTDOWN:
                    // arg1 is the second being shown; arg2 is the value countDown held after that
                    // message was built.
                    timeCountView.setText(String.format("%s秒后自动拍照", msg.arg1));
                    DebugLog.logError(TAG, "recorder--countDown--->" + msg.arg1);
                    // When the screen is hidden, the chain stops here, and onResume picks it up
                    // from countDown. An arg2 of 0 marks the last tick (arg1 is 1): recording
                    // starts, and the first time update is queued one second later. The elapsed
                    // value is read before the recorder starts, so it covers only earlier
                    // segments.
                    if (isVisible) {
                        if (msg.arg2 == 0) {
                            try {
                                long time = recorderManager.checkIfMax(System.currentTimeMillis(), MAX_TIME);
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_RECORDER, time), 1000);
                                startRecord();
                            } catch (MCException e) {
                            }
                        } else {
                            DebugLog.logError(TAG, "recorder--countDown---> next " + countDown);
                            // Same post-decrement pattern as in onResume, so the chain shows 5, 4,
                            // 3, 2, 1.
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_REC_START_COUNTDOWN, countDown--, countDown), 1000);
                        }
                    }
                    break;
            }
        }

    };


    private ProgressRunnable progressRunnable;

    private class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            handler.postDelayed(this, 10);
            if (isRun) {
                try {
                    long time = recorderManager.checkIfMax(System.currentTimeMillis(), MAX_TIME);
                    handler.sendMessage(handler.obtainMessage(MSG_RECORDER, time));
                    DebugLog.logError(TAG, "recorder--time--->" + time);
                } catch (MCException e) {
                    e.printStackTrace();
                    if (e.getErrorCode() == 12) {
                        showTipsDialog();
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        muteAll();
        // reset deletes any segment files still on disk. The receiver registered in onCreate is
        // removed here.
        recorderManager.reset();
        unregisterReceiver(mHomeKeyEventReceiver);
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when Home is
                // pressed. The clips are then discarded and the screen closes, as on cancel.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    CacheFileUtils.clearDirectory(new File(recorderManager.getVideoParentpath()));
                    finish();
                }
            }
        }
    };

    /**
     * Shown when the camera or recorder reports error code 12; its only button just closes the
     * dialog.
     */
    private void showTipsDialog() {

        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);

        dialog.show("提示","您的摄像头已被禁用，请手动开启相机权限或重启手机",
                "确定","",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

    }
}
