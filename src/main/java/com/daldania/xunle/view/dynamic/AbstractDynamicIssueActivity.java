/*
 * Base for activities that collect images. It launches the system camera to write into a new file
 * in the public Pictures directory and hands that file's path back to the subclass. The capture
 * result then comes back through onActivityResult with REQUEST_IMAGE, so the subclass must keep
 * the returned path until then.
 */
package com.daldania.xunle.view.dynamic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.view.AbstractActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 图片选择Activity
 */
public abstract class AbstractDynamicIssueActivity extends AbstractActivity {

	public static final int REQUEST_IMAGE = 1;
	public static final int REQUEST_VIDEO = 2;
	public static final int REQUEST_ALBUM = 3;

	public static final int REQUEST_VIDEO_PICK = 4;

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;

	// 用来保存上一次的文件长度
	protected long fileLastLength;
	// 用来保存当前文件的长度
	protected long fileCurrLength;

	private static final String JPEG_FILE_PREFIX = "JPEG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Returns the absolute path the camera will write to. It returns an empty string, and starts
	 * no activity, when no app handles image capture or when the file could not be created.
	 */
	protected String dispatchTakePictureIntent() {
		String imageFilePath = "";
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File imageFile = null;
			try {
				imageFile = createImageFile();
			} catch (IOException e) {
				Log.e("dispatchTakePictureIntent", e.getMessage());
			}
			if (imageFile != null) {
				imageFilePath = imageFile.getAbsolutePath();
				// A file just made by createTempFile is empty, so this stores 0.
				fileLastLength = imageFile.length();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(imageFile));
				startActivityForResult(takePictureIntent, REQUEST_IMAGE);
			}
		}
		return imageFilePath;
	}

	private File createImageFile() throws IOException {
		// The name is JPEG followed by the local time as yyyyMMdd_HHmmss. createTempFile adds
		// extra characters and .jpg, so two shots taken in the same second still get separate
		// files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp;
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		File imageFile = File.createTempFile(imageFileName, ".jpg",
				storageDir);
		DebugLog.logError("MC", " imageFile.getAbsolutePath()----->"
				+ imageFile.getAbsolutePath());
		return imageFile;
	}

	/**
	 * Wraps one path in a new list with a single element.
	 */
	protected ArrayList<String> intentArraylist(String imageFilePath) {
		ArrayList<String> imageArraylist = new ArrayList<String>();
		imageArraylist.add(imageFilePath);
		return imageArraylist;

	}
}
