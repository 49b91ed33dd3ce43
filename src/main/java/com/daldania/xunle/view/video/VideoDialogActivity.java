/*
 * Presents a small chooser screen whose click handlers each start one video flow and then close
 * it. Recording a post opens the recorder in its dynamic mode. Certification sends the user to the
 * auth recorder or to a splash screen, depending on the current user's video auth status. Picking
 * asks any app that offers video content for a file, and cancel or Back simply closes the screen.
 */
package com.daldania.xunle.view.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.VideoPathUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.VideoSplashActivity;

@Deprecated
public class VideoDialogActivity extends AbstractActivity
{
    private static final String TAG = VideoDialogActivity.class.getSimpleName();

    public static final long MAX_SIZE = 1024 * 1024 * 10;

    public static final int REQUEST_VIDEO_PICK = 1;

    public static final int REQUEST_VIDEO_CAPTURE = 2;

    public static final int REQUEST_VIDEO_CERTIFICATION = 3;

    private Context context = this;

    private UserMediator userMediator;

    private DynamicMediator dynamicMediator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_dialog_activity);

        // Mediators are fetched by string key from the inherited mediatorManager; userMediator
        // must be set here before OnClickVideoCertificationCapture reads the current user from it.
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        dynamicMediator = (DynamicMediator) mediatorManager
                .getMediator("DynamicMediator");
    }

    public void OnClickVideoCapture(View v)
    {
        Intent intent = new Intent(this, VideoRecorderActivity.class);
        // The recorder reads getIntent().getFlags() as its mode, so this value selects its
        // one-to-sixty-second limits and its dynamic-post finish path.
        intent.setFlags(VideoRecorderActivity.FLAG_DYNAMIC);
        startActivity(intent);
        finish();
    }

    public void OnClickVideoCertificationCapture(View v)
    {
        // Status 0 opens the auth recorder and any other value opens VideoSplashActivity; in both
        // cases this screen finishes right after.
        if (userMediator.getCurrentUser().getVideoAuthStatus() == 0)
        {
            startActivity(new Intent(this, FastVideoAuthRecorderActivity.class));
        }
        else
        {
            startActivity(new Intent(this, VideoSplashActivity.class));
        }
        finish();
    }

    public void OnClickPickVideo(View v)
    {
        Intent intent = new Intent();
        intent.setType("video/*"); // 选择视频 （mp4 3gp 是android支持的视频格式）
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen item comes back through onActivityResult under REQUEST_VIDEO_PICK.
        startActivityForResult(intent, REQUEST_VIDEO_PICK);

    }

    public void OnClickCancel(View v)
    {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_CANCELED is treated as a result, including custom
        // codes.
        if (resultCode != RESULT_CANCELED)
        {
            switch (requestCode)
            {
                case REQUEST_VIDEO_PICK:
                    String oldFilePath = VideoPathUtil
                            .getVideoPathFromIntent(context, data);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        switch (keyCode)
        {
            // Back closes the screen and returns true, so the key never reaches the superclass
            // handler.
            case KeyEvent.KEYCODE_BACK:
                finish();
                ret = true;
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
