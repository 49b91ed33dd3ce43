/*
 * Offers the publish choices: take a photo, record a video, pick images from the album, pick a
 * video, or cancel. Recording and album picking start their activity and close this one at once.
 * Photo capture and video picking come back through onActivityResult, where request code 1 is
 * handled as the camera result and 4 as the video pick, and each forwards to DynamicIssueActivity
 * with a type extra. mCurrentPhotoPath carries the photo file path from the capture call to its
 * result.
 */
package com.daldania.xunle.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.daldania.xunle.R;
import com.daldania.xunle.util.VideoPathUtil;
import com.daldania.xunle.view.video.VideoRecorderActivity;

import java.io.File;

public class PublishDialogActivity extends AbstractDynamicIssueActivity {

	private static final String TAG = "PublishDialogActivity";
	private Context context = this;

	private String mCurrentPhotoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_dialog_activity);
	}

	/**
	 * 照相
	 * 
	 * @param v
	 */
	public void OnClickImageCapture(View v) {
		// Keeps the path returned by the inherited dispatchTakePictureIntent so handleCameraPhoto
		// can inspect that file when the result arrives.
		mCurrentPhotoPath = dispatchTakePictureIntent();
	}

	/**
	 * 录像
	 * 
	 * @param v
	 */
	public void OnClickVideoCapture(View v) {
		Intent intent = new Intent(this, VideoRecorderActivity.class);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
		finish();
	}

	/**
	 * 选择图片
	 * 
	 * @param v
	 */
	public void OnClickPick(View v) {
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
		finish();
	}

	/**
	 * 选择视频
	 * 
	 * @param v
	 */
	public void OnClickPickVideo(View v) {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 4 must match the case in onActivityResult.
		startActivityForResult(intent, 4);
	}

	/**
	 * 取消
	 * 
	 * @param v
	 */
	public void OnClickCancel(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked here; each handler decides from its own data whether anything
		// was produced.
		switch (requestCode) {
		case 1:
			handleCameraPhoto();
			break;
		case 4:
			handleVideoPick(data);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理选择的视频
	 * 
	 * @param intent
	 */
	private void handleVideoPick(Intent intent) {
		String videoPath = VideoPathUtil.getVideoPathFromIntent(context, intent);
		// No resolvable path ends this screen without publishing anything.
		if (videoPath == null) {
			finish();
			return;
		}
		Intent i = new Intent(context, DynamicIssueActivity.class);
		Bundle b = new Bundle();
		// TYPE_VIDEO marks a video post; handleCameraPhoto sends TYPE_IMAGE for a photo.
		b.putInt("type", DynamicIssueActivity.TYPE_VIDEO);
		b.putString("path", videoPath);
		i.putExtras(b);
		startActivity(i);
		finish();
	}

	/**
	 * 处理拍照得到的图片
	 */
	private void handleCameraPhoto() {
		// With no stored capture path nothing happens and this activity stays open.
		if (mCurrentPhotoPath != null) {
			File file = new File(mCurrentPhotoPath);
			fileCurrLength = file.length();
			// If the file length equals the inherited fileLastLength, the capture is treated as
			// having written no photo: the file is removed and the screen closes.
			if (fileLastLength == fileCurrLength) {
				if (file.exists()) {
					file.delete();
				}
				mCurrentPhotoPath = null;
				finish();
				return;
			}
			Intent intent = new Intent(context, DynamicIssueActivity.class);
			intent.putExtra("type", DynamicIssueActivity.TYPE_IMAGE);
			// The photo path is wrapped by intentArraylist into the "dataList" extra.
			intent.putStringArrayListExtra("dataList",
					intentArraylist(mCurrentPhotoPath));
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes this screen directly and consumes the event.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
