/*
 * Shows one image from a path given to newInstance. The path goes into the argument bundle and is
 * read back in onCreate. onCreateView inflates the PhotoView and attaches the tap listener.
 * onActivityCreated then decodes the file scaled to 480 by 480 bounds and shows it. cancelWork
 * clears the drawable and drops the view reference; PagerAdapter calls it when the page is
 * destroyed.
 */
package com.daldania.xunle.view.viewimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.daldania.xunle.R;
import com.daldania.xunle.util.BitmapUtil;

/**
 * 单张图片页面
 */
public class ImagesFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "image";
	private String image;
	private Bitmap bm;

	private PhotoView mImageView;
	private ProgressBar mProgressBar;
	private PhotoViewAttacher.OnViewTapListener onViewTapListener;

	public static ImagesFragment newInstance(String imageUrl, PhotoViewAttacher.OnViewTapListener mOnViewTapListener) {
		final ImagesFragment f = new ImagesFragment();

		final Bundle args = new Bundle();
		args.putCharSequence(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		// The listener is kept only in this field, not in the arguments bundle.
		f.onViewTapListener = mOnViewTapListener;
		return f;
	}

	public ImagesFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// With no arguments the path falls back to an empty string.
		image = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_image_fragment, container, false);
		mImageView = (PhotoView) v.findViewById(R.id.imageView);
		mImageView.setOnViewTapListener(onViewTapListener);
		return v;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Decoding happens here because mImageView is only assigned once onCreateView has run.
		bm = BitmapUtil.loadScaledFile(image, 480.0F, 480.0F);
		mImageView.setImageBitmap(bm);
	}

	public void cancelWork() {
		// The null check allows cancelWork before the view exists, or a second time.
		if (mImageView != null) {
			//释放视图对图片的引用
			mImageView.setImageDrawable(null);
			mImageView = null;
		}
	}
}
