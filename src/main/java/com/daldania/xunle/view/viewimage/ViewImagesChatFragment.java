/*
 * A page fragment that shows one image url in a PhotoView. newInstance stores the url in the
 * arguments and the tap listener in a field. onCreate reads the url and onCreateView wires the
 * listener. onActivityCreated either shows a bitmap that the shared DownloadImage already has or
 * starts a download with this fragment as the callback. The static concealListener is told false
 * before a download and true when imageLoaded fires, and cancelWork detaches the image view.
 */
package com.daldania.xunle.view.viewimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldania.xunle.R;
import com.daldania.xunle.util.imagecache.DownloadImage;

/**
 * 单张网络图片页面: downloads its url into a PhotoView while the activity shows its spinner.
 */
public class ViewImagesChatFragment extends Fragment implements DownloadImage.LoadCallback {
	private static final String IMAGE_DATA_EXTRA = "image";
	/**
	 * Shared by all instances, so every page goes through the same DownloadImage for peek and
	 * display.
	 */
	private static final DownloadImage downloader = new DownloadImage();
	// The activity registers on an instance of its own, while the pages come from newInstance,
	// so the listener is shared by all of them.
	private static ProgressbarConceal concealListener;

	private String image;
	private PhotoView mImageView;
	private PhotoViewAttacher.OnViewTapListener onViewTapListener;

	public interface ProgressbarConceal {
		void idConceal(boolean hide);
	}

	public static ViewImagesChatFragment newInstance(String imageUrl, PhotoViewAttacher.OnViewTapListener mOnViewTapListener) {
		final ViewImagesChatFragment f = new ViewImagesChatFragment();
		final Bundle args = new Bundle();
		args.putCharSequence(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		// Held in a field rather than in the arguments, so only the url survives when the
		// framework re-creates the fragment through the empty constructor.
		f.onViewTapListener = mOnViewTapListener;
		return f;
	}

	public ViewImagesChatFragment() {
	}

	public void setConcealListenner(ProgressbarConceal listener) {
		concealListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		Bitmap cached = downloader.peek(image);
		// A bitmap from peek is shown at once, without touching the spinner or downloading.
		if (cached != null) {
			mImageView.setImageBitmap(cached);
			return;
		}
		if (concealListener != null) {
			concealListener.idConceal(false);
		}
		downloader.display(image, mImageView, this);
	}

	@Override
	public void imageLoaded(View view, Bitmap bm, String url) {
		// A null bitmap leaves the view as it is but still hides the spinner. After cancelWork,
		// mImageView is null and the bitmap is not shown.
		if (mImageView != null && bm != null) {
			mImageView.setImageBitmap(bm);
		}
		if (concealListener != null) {
			concealListener.idConceal(true);
		}
	}

	public void cancelWork() {
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
			mImageView = null;
		}
	}
}
