/*
 * Records video in one or more start/stop segments through RecorderManager and CameraManager and
 * shows elapsed time against a limit. It then joins the segments into one MP4 with mp4parser,
 * previews it, and hands the file on according to the mode flag of the launching intent.
 * ProgressRunnable polls every 10 ms while isRun is set and posts the elapsed time to handler,
 * which draws the bar and stops recording once MAX_TIME is reached. The finish button's label acts
 * as the state: the first press merges and previews, and the second press posts, uploads or
 * returns the path. The time limits are static fields that initData rewrites on each launch.
 */
package com.daldania.xunle.view.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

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
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.AuthMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.CacheFileUtils;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.UnicodeUtil;
import com.daldania.xunle.util.media.AudioUtils;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.dynamic.DynamicIssueActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoRecorderActivity extends AbstractActivity
{
    private static final String TAG = "VideoRecorderActivity";

    /**
     * FLAG_DYNAMIC, FLAG_AUTH and FLAG_CHAT are compared with getIntent().getFlags() in initData
     * and onClickFinish to choose the limits and the finish path.
     */
    public static final int FLAG_DYNAMIC = 1;

    public static final int FLAG_AUTH = 2;

    public static final int FLAG_CHAT = 3;

    /**
     * Static and writable, so the value set by initData for one launch stays in place for the next
     * instance unless its flag matches a case there; the default is 60000 ms, which is 60 s.
     */
    public static long MAX_TIME = 1000 * 60;

    public static long MIN_TIME = 0;

    private static final int MSG_UPLOAD_SUCCESS = 2;

    private static final int MSG_UPLOAD_ERROR = -2;

    private static final int MSG_RECORDER = 1;

    /**
     * isRun gates the work in ProgressRunnable, while isRecording records whether the recorder is
     * running; onClickRecord sets both together.
     */
    private boolean isRun = false;

    private boolean isRecording = false;

    /**
     * Set once the segments are merged; until then a tap on the thumbnail does not start playback.
     */
    private boolean isFinish = false;

    private CameraManager cameraManager;

    private RecorderManager recorderManager;

    private SurfaceView surfaceView;

    private VideoView videoView;

    private ImageView videoImageView;

    private ImageButton swithButton;

    private ProgressView progressView;

    private Button finishButton;

    private Button recordButton;

    private TextView timeView;

    /**
     * A single instance is posted in onResume and removed in onDestroy; once posted, it reposts
     * itself every 10 ms.
     */
    private ProgressRunnable progressRunnable;

    private Context context = this;

    // 用户的Mediator
    private UserMediator userMediator;

    private AuthMediator authMediator;

    /**
     * Keeps the screen bright while recording. It is acquired in onCreate, released and nulled in
     * onPause, and created again in onResume.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置透明
        getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        // The window feature and flags above are applied before the content view is set, because
        // requestWindowFeature must come before content is added.
        setContentView(R.layout.recorder_layout);

        initMediator();
        // initView runs before initManager because RecorderManager is built from surfaceView.
        // initManager runs before initData because FLAG_AUTH calls cameraManager.useFrontCamera.
        initView();
        initManager();
        initData();
        bindListener();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        mWakeLock.acquire();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // On the first resume the lock from onCreate is still held, so this block only runs after
        // onPause has nulled it.
        if (mWakeLock == null)
        {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }

        try
        {
            cameraManager.openCamera();
        }
        catch (MCException e)
        {
            e.printStackTrace();
            // Only error code 12 shows the tips dialog; other camera errors are only printed.
            if (e.getErrorCode() == 12)
            {
                showTipsDialog();
            }
        }
        if (progressRunnable == null)
        {
            progressRunnable = new ProgressRunnable();
            handler.post(progressRunnable);
        }
        else
        {
            handler.post(progressRunnable);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mWakeLock != null)
        {
            mWakeLock.release();
            mWakeLock = null;
        }
        // Stopping through performClick runs the same stop path as a user tap (flags, button
        // image, finish button) before the camera is released.
        if (isRecording)
        {
            recordButton.performClick();
        }
        cameraManager.releaseCamera();
    }

    private void initData()
    {
        // An unknown flag leaves the static limits at whatever they held before. FLAG_AUTH sets
        // both limits to 8000 ms, so a clip needs 8 s to be finishable and the handler stops it at
        // 8 s.
        switch (getIntent().getFlags())
        {
            case FLAG_DYNAMIC:
                MIN_TIME = 1000;
                MAX_TIME = 1000 * 60;
                break;
            case FLAG_CHAT:
                MIN_TIME = 1000;
                MAX_TIME = 1000 * 60;
                break;
            case FLAG_AUTH:
                MIN_TIME = 8000;
                MAX_TIME = 8000;
                cameraManager.useFrontCamera();
                break;
        }
    }

    private void initMediator()
    {
        authMediator = (AuthMediator) mediatorManager.getMediator("AuthMediator");
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
    }

    private void bindListener()
    {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // The merged clip starts as soon as it is prepared and then loops until stopPlay.
                mp.start();
                mp.setLooping(true);
            }
        });

        videoImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Playback from the thumbnail is only allowed after onClickFinish has merged the
                // segments.
                if (isFinish)
                {
                    startPlay();
                }
            }
        });
    }

    private void initManager()
    {
        cameraManager = CameraManager.getInstance();
        recorderManager = new RecorderManager(surfaceView);
    }

    private void initView()
    {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoImageView = (ImageView) findViewById(R.id.image_view);
        swithButton = (ImageButton) findViewById(R.id.button_switchcamera);
        progressView = (ProgressView) findViewById(R.id.progress);
        finishButton = (Button) findViewById(R.id.button_next);
        recordButton = (Button) findViewById(R.id.button_record);
        timeView = (TextView) findViewById(R.id.text_time);
        finishButton.setVisibility(View.GONE);

    }

    /**
     * Swaps the camera surface and progress bar for the playback views and shows a full-screen
     * thumbnail of the merged file, scaled to the display size.
     */
    private void refreshLayout()
    {
        progressView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoImageView.setVisibility(View.VISIBLE);

        Display mdisp = getWindowManager().getDefaultDisplay(); // 获取屏幕
        int w = mdisp.getWidth(); // 获取屏幕的宽
        int h = mdisp.getHeight(); // 获取屏幕的高

        Bitmap bitmap = BitmapUtil.loadVideoThumbnail(getFinalVideoFileName(),
                w, h, Thumbnails.FULL_SCREEN_KIND);
        videoImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));

        finishButton.setVisibility(View.VISIBLE);
    }

    public void muteAll()
    {
        @SuppressWarnings("rawtypes")
        List<Integer> volumes = new ArrayList<Integer>();
        // Collects the values of AudioManager's public static int fields whose names start with
        // STREAM_; a field that cannot be read is skipped without error.
        for (Field field : AudioManager.class.getFields())
        {
            if (field.getName().startsWith("STREAM_")
                    && Modifier.isStatic(field.getModifiers())
                    && field.getType() == int.class)
            {
                try
                {
                    volumes.add((Integer) field.get(null));
                }
                catch (IllegalArgumentException e)
                {
                }
                catch (IllegalAccessException e)
                {
                }
            }
        }
    }

    public void onClickFinish(View view)
    {
        // Clicks are ignored whenever UnicodeUtil.isFastClick() returns true.
        if (!UnicodeUtil.isFastClick())
        {
            // The first press, labelled 下一步, merges and previews the clip and then relabels the
            // button 完成. The second press runs the mode-specific finish.
            if (((Button) view).getText().equals("下一步"))
            {
                isFinish = true;
                ProgressDialogHelper.showProgress(
                        getResources().getString(R.string.common_wait), context);
                // Any open segment is stopped first so its file is complete before combineFiles
                // reads it.
                if (isRecording)
                {
                    recordButton.performClick();
                }
                // 合并文件
                combineFiles();
                // The recorder is reset only after the merge, because combineFiles still needs the
                // list of segment files.
                recorderManager.reset();
                // 刷新布局
                refreshLayout();
                finishButton.setText("完成");
                ProgressDialogHelper.dismissProgress();
            }
            else if (((Button) view).getText().equals("完成"))
            {
                // 停止播放
                stopPlay();
                // 完成录制
                switch (getIntent().getFlags())
                {
                    // Dynamic mode passes type 2 and the merged file path as extras to the post
                    // screen, then closes this one.
                    case FLAG_DYNAMIC:
                        Intent intent = new Intent(this,
                                DynamicIssueActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        bundle.putString("path", getFinalVideoFileName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        break;
                    // Auth mode finishes later, from the handler, once the upload thread reports
                    // back.
                    case FLAG_AUTH:
                        // 上传视频
                        uploadVideo();
                        break;
                    // Chat mode returns the path to the caller as a result; the intent's target
                    // class is not started.
                    case FLAG_CHAT:
                        Intent intent2 = new Intent(this,
                                DynamicIssueActivity.class);
                        intent2.putExtra("path", getFinalVideoFileName());
                        setResult(RESULT_OK, intent2);
                        finish();
                        break;
                }
            }
        }
    }

    public void onClickRecord(View view)
    {
        // Each start/stop pair forms one segment file kept by recorderManager, and combineFiles
        // later joins these files in order.
        if (!UnicodeUtil.isFastClick())
        {
            // 如果正在录制
            if (isRecording)
            {
                try
                {
                    recorderManager.stopRecord();
                }
                catch (MCException e)
                {
                    e.printStackTrace();
                    if (e.getErrorCode() == 12)
                    {
                        showTipsDialog();
                    }
                }
                finally
                {
                    muteAll();
                }

                isRecording = false;
                isRun = false;
                ((Button) view)
                        .setBackgroundResource(R.drawable.video_buton_record);
                // checkIfMin compares the current time against MIN_TIME; the finish button appears
                // only when it returns true and otherwise stays invisible.
                if (recorderManager.checkIfMin(System.currentTimeMillis(),
                        MIN_TIME))
                {
                    finishButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    finishButton.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                try
                {
                    // The camera switch is hidden before recording starts, and the handler keeps
                    // it hidden while isRecording is set.
                    swithButton.setVisibility(View.GONE);
                    recorderManager.startRecord();
                }
                finally
                {
                    muteAll();
                }

                // The flags are set after startRecord, so ProgressRunnable only begins reporting
                // time once recording has started.
                isRecording = true;
                isRun = true;
                ((Button) view)
                        .setBackgroundResource(R.drawable.video_buton_stop);
                finishButton.setVisibility(View.INVISIBLE);
            }

        }

    }

    private void uploadVideo()
    {
        ProgressDialogHelper.showProgress(
                getString(R.string.common_wait), context);
        // Verification runs off the main thread, and its outcome reaches the UI only as a handler
        // message, which also dismisses the progress dialog.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The duration text of the merged file is passed to verifyAuth together with
                    // the user id and the file path.
                    String speed = AudioUtils.getDurationText(Uri
                            .parse(getFinalVideoFileName()));
                    if (authMediator.verifyAuth(userMediator.getCurrentUser()
                            .getUserId(), getFinalVideoFileName(), speed))
                    {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_UPLOAD_SUCCESS, getFinalVideoFileName()));
                    }
                    else
                    {
                        handler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                    }
                }
                catch (MCException e)
                {
                    e.printStackTrace();
                    // A verification exception is reported the same way as a false result, as
                    // MSG_UPLOAD_ERROR.
                    handler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Recording is stopped before the cache directory is cleared, so no segment is still being
        // written when its files are deleted.
        if (isRecording)
        {
            recordButton.performClick();
        }
        // 删除录像缓存文件
        CacheFileUtils.clearDirectory(new File(recorderManager
                .getVideoParentpath()));
        finish();
    }

    public void onClickCancel(View view)
    {
        if (isRecording)
        {
            recordButton.performClick();
        }
        // 删除录像缓存文件
        CacheFileUtils.clearDirectory(new File(recorderManager
                .getVideoParentpath()));
        finish();
    }

    public void onClickCameraSwitch(View view)
    {
        if (!UnicodeUtil.isFastClick())
        {
            try
            {
                // Switching restarts the preview on the current surface holder; error code 12
                // shows the tips dialog.
                cameraManager.changeCamera(surfaceView.getHolder());
            }
            catch (MCException e)
            {
                e.printStackTrace();
                if (e.getErrorCode() == 12)
                {
                    showTipsDialog();
                }
            }
        }
    }

    // 开始播放
    public void startPlay()
    {
        videoImageView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        // Plays the merged file; the prepared listener in bindListener starts it again and sets it
        // to loop.
        videoView.setVideoPath(getFinalVideoFileName());
        videoView.start();
    }

    /**
     * 合并视频分段文件
     */
    private void combineFiles()
    {
        try
        {
            Movie finalMovie;
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();
            // Each segment is parsed on its own, and its tracks are sorted by handler type, with
            // soun going to audio and vide going to video.
            for (String temp : recorderManager.getVideoTempFiles())
            {
                try
                {
                    Movie parse = MovieCreator.build(temp);
                    List<Track> tracks = parse.getTracks();
                    for (Track t : tracks)
                    {
                        if (t.getHandler().equals("soun"))
                        {
                            audioTracks.add(t);
                        }
                        if (t.getHandler().equals("vide"))
                        {
                            videoTracks.add(t);
                        }
                    }
                }
                catch (Exception e2)
                {
                    // A segment that fails to parse is skipped, and the rest are still merged.
                    e2.printStackTrace();
                }
            }

            finalMovie = new Movie();
            if (audioTracks.size() > 0)
            {
                // AppendTrack joins the tracks in the order getVideoTempFiles returned them; for
                // example, three segments give one audio track made of three parts played back to
                // back.
                finalMovie.addTrack(new AppendTrack(audioTracks
                        .toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0)
            {
                finalMovie.addTrack(new AppendTrack(videoTracks
                        .toArray(new Track[videoTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(finalMovie);
            String finalfile = getFinalVideoFileName();
            // 删除老文件
            File file = new File(finalfile);
            // The old file is deleted because RandomAccessFile in rw mode does not truncate, so a
            // shorter new result would otherwise keep trailing bytes from the old one.
            if (file.exists())
            {
                file.delete();
            }
            FileChannel fc = new RandomAccessFile(String.format(finalfile),
                    "rw").getChannel();
            out.writeContainer(fc);
            fc.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public String getFinalVideoFileName()
    {
        // The file name is joined with no separator, so getVideoParentpath must end with one for
        // the file to land inside that directory.
        return recorderManager.getVideoParentpath() + "video.mp4";
    }

    private class ProgressRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // The runnable reschedules itself before doing any work, so polling continues every 10
            // ms whether or not recording is active.
            handler.postDelayed(this, 10);
            if (isRun)
            {
                try
                {
                    // The value returned here is treated by the handler as elapsed milliseconds
                    // and compared with MAX_TIME.
                    long time = recorderManager.checkIfMax(
                            System.currentTimeMillis(), MAX_TIME);
                    handler.sendMessage(handler.obtainMessage(MSG_RECORDER,
                            time));
                    DebugLog.logError(TAG, "recorder--time--->" + time);
                }
                catch (MCException e)
                {
                    e.printStackTrace();
                    if (e.getErrorCode() == 12)
                    {
                        showTipsDialog();
                    }
                }
            }
        }
    }

    private void stopPlay()
    {
        try
        {
            videoView.stopPlayback();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Every message dismisses the progress dialog, including the MSG_RECORDER ticks that
            // arrive every 10 ms.
            ProgressDialogHelper.dismissProgress();
            switch (msg.what)
            {
                case MSG_RECORDER:
                    int width = ((ViewGroup) progressView.getParent())
                            .getMeasuredWidth();
                    long time = (Long) msg.obj;

                    // Recording is stopped automatically once the elapsed time reaches MAX_TIME.
                    if (time >= MAX_TIME && isRecording)
                    {
                        recordButton.performClick();
                    }
                    // The bar is scaled to its parent's width; for example, a parent 1000 px wide
                    // at 30000 ms of 60000 ms gives a bar 500 px wide.
                    progressView
                            .setWidth((int) (width * (time * 1.00 / MAX_TIME)));
                    progressView.invalidate();
                    timeView.setText(DateUtil.formatDuration(time));
                    if (isRecording)
                    {
                        swithButton.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        swithButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_UPLOAD_SUCCESS:
                    ToastUtils.showToastRes(R.string.upload_success, context);
                    // On a successful upload the caller receives RESULT_OK with the merged file
                    // path under path.
                    setResult(
                            RESULT_OK,
                            new Intent().putExtra("path",
                                    getFinalVideoFileName()));
                    finish();
                    break;
                case MSG_UPLOAD_ERROR:
                    ToastUtils.showToastRes(R.string.upload_error, context);
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mWakeLock != null)
        {
            mWakeLock.release();
            mWakeLock = null;
        }
        muteAll();
        recorderManager.reset();
        // The loop is removed here; otherwise the runnable would keep reposting itself after the
        // activity is gone.
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
    }

    private void showTipsDialog()
    {
        final MyTipsDialog dialog = new MyTipsDialog(context,
                R.style.my_tips_dialog);
        // The dialog has a single button, and it only dismisses the dialog.
        dialog.show("提示", "您的摄像头已被禁用，请手动开启相机权限或重启手机", "确定", "",
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        dialog.dismiss();
                    }
                });
    }
}
