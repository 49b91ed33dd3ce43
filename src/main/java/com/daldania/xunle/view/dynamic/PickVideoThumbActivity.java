/*
 * Lets the user choose one frame of a video as its thumbnail and returns that frame's time to the
 * caller. onCreate reads the video path from the intent, asks BitmapUtil.getVideoFrames for frame
 * times (passing num), decodes one small bitmap per time and fills a Gallery with them. Selecting
 * a gallery item shows the same bitmap large in the ImageSwitcher. Save posts the selected
 * position to the handler, which returns RESULT_OK with "time" and "path" extras, while cancel
 * returns RESULT_CANCELED.
 */
package com.daldania.xunle.view.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.view.AbstractActivity;

public class PickVideoThumbActivity extends AbstractActivity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	private ImageSwitcher imageSwitcher;
	private Gallery gallery;
	private Bitmap[] thumbs;
	/**
	 * Frame times parallel to thumbs: index i in both arrays is the same frame, so a gallery
	 * position maps straight to a time.
	 */
	private long[] datas;
	private String path;
	/**
	 * num is the frame count requested from getVideoFrames.
	 */
	private int num = 10, type;
	private static final int MSG_ISSUE_SUCCESS = 1;
	private static final int MSG_ISSUE_ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_video_face_view);
		path = getIntent().getStringExtra("path");
		datas = BitmapUtil.getVideoFrames(PickVideoThumbActivity.this, path,
				num);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Sized from datas.length rather than num, so the two arrays stay the same length whatever
		// getVideoFrames returns.
		thumbs = new Bitmap[datas.length];
		for (int i = 0; i < datas.length; i++) {
			// Each frame is decoded at a fifth of the screen size, e.g. a 1080x1920 display
			// requests 216x384.
			thumbs[i] = BitmapUtil.getVideoFrame(path, width / 5, height / 5,
					datas[i]);
		}
		// Must run after thumbs is filled, because the gallery adapter is built from that array.
		initView();
	}

	private void initView() {
		imageSwitcher = (ImageSwitcher) findViewById(R.id.img_switcher);
		// The factory has to be set before any setImageDrawable call, since the switcher builds
		// its child views through makeView.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		imageSwitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		gallery = (Gallery) findViewById(R.id.img_gallery);
		gallery.setAdapter(new ImageAdapter(PickVideoThumbActivity.this, path,
				thumbs));
		gallery.setOnItemSelectedListener(this);
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return i;

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes thumbs directly because the adapter was built from the same array.
		BitmapDrawable b = new BitmapDrawable(thumbs[position]);
		imageSwitcher.setImageDrawable(b);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void onClickCancel(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message, whatever its code.
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_ISSUE_ERROR:
				break;
			case MSG_ISSUE_SUCCESS:
				Intent intent = new Intent();
				// msg.obj is the boxed gallery position from onClickSave, turned back into an int
				// to pick the matching frame time.
				intent.putExtra("time",
						datas[Integer.valueOf(msg.obj.toString())]);
				intent.putExtra("path", path);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}

		}

	};

	public void onClickSave(View v) {
		// The position travels as the message object and is read back in handleMessage.
		final int pos = gallery.getSelectedItemPosition();
		mHandle.sendMessage(mHandle.obtainMessage(
				PickVideoThumbActivity.MSG_ISSUE_SUCCESS, pos));
	}
}
