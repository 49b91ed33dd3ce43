/*
 * Lets the user crop an image passed in the "path" extra with a fixed aspect ratio, 5:2 for
 * publishing and square otherwise. Crop takes the cropped bitmap on the main thread, shows a
 * progress dialog, and writes a JPEG on a `SaveThread`. The handler then closes the dialog on the
 * main thread and either returns the file path with RESULT_OK or shows a toast and finishes.
 * Cancel returns RESULT_CANCELED and recycles the source bitmap.
 */
package com.daldania.xunle.view.setting.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.PathUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends Activity implements View.OnClickListener {
	private static final int MSG_ERROR = -1;
	private static final int MSG_SUCCESS = 1;
	private static final int PUBLISH_ASPECT_RATIO_X_VALUES = 5;
	private static final int PUBLISH_ASPECT_RATIO_Y_VALUES = 2;
	/**
	 * Used for both axes, which gives 5:5, a square crop.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 5;

	private CropImageView cropImageView;
	private Bitmap sourceBitmap;
	private String path;
	private Context context = this;
	private boolean isPublish = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.crop_activity);
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		String filePath = getIntent().getStringExtra("path");
		isPublish = getIntent().getBooleanExtra("is_publish", false);
		sourceBitmap = BitmapUtil.loadFileRotated(filePath);
		cropImageView.setImageBitmap(sourceBitmap);
		// Publish images use a 5:2 ratio, others a square one.
		if (isPublish) {
			cropImageView.setAspectRatio(PUBLISH_ASPECT_RATIO_X_VALUES,
					PUBLISH_ASPECT_RATIO_Y_VALUES);
		} else {
			cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
					DEFAULT_ASPECT_RATIO_VALUES);
		}

		// Locks the ratio so dragging the crop frame cannot change its proportions.
		cropImageView.setFixedAspectRatio(true);
		Button button_crop = (Button) findViewById(R.id.Button_crop);
		Button button_cancel = (Button) findViewById(R.id.Button_cancel);
		button_cancel.setOnClickListener(this);
		button_crop.setOnClickListener(this);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the dialog closes on both success and error.
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_ERROR:
				// No result is set here, so the caller sees the default RESULT_CANCELED with no
				// data.
				ToastUtils.showToast("上传失败", context);
				finish();;
				break;
			case MSG_SUCCESS:
				String path = msg.obj.toString();
				Intent intent = new Intent();
				intent.putExtra("path", path);
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button_crop:
			// Cropping happens before the dialog appears. Only the file write runs in the
			// background.
			final Bitmap cropped = cropImageView.getCroppedImage();
			ProgressDialogHelper.showProgress(getString(R.string.common_wait),
					context);
			new SaveThread(cropped).start();
			break;
		case R.id.Button_cancel:
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			if (sourceBitmap != null) {
				sourceBitmap.recycle();
				sourceBitmap = null;
				System.gc();
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存到本地
	 */
	public String saveToLocal(Bitmap bm) {
		// Every save overwrites the same temp.jpg in the base path, and the path is also kept in
		// the `path` field.
		path = PathUtil.getBasePath() + "temp.jpg";
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(path);
			// Quality 100 gives the highest JPEG quality setting.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

			fileOutputStream.flush();
			fileOutputStream.close();
			// The cropped bitmap is recycled after a successful write, so callers must not use it
			// afterwards.
			bm.recycle();
			System.gc();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return path;
	}

	class SaveThread extends Thread {
		Bitmap bitmap;

		public SaveThread(Bitmap bitmap) {
			super();
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			super.run();
			String path = saveToLocal(bitmap);
			// A null path means opening or writing the file failed.
			if (path == null) {
				handler.sendEmptyMessage(MSG_ERROR);
			} else {
				handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, path));
			}
		}
	}
}
