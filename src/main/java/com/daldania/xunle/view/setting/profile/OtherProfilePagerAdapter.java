/*
 * A ViewPager adapter shows one supplied ImageView per image URL. Each page is built from a "_150"
 * thumbnail URL derived from its full URL. If that thumbnail is already cached, a desaturated copy
 * is drawn and handed to the loader together with the full URL. If it is not cached, the thumbnail
 * is loaded with the default avatar as placeholder. One grayscale bitmap field is shared by all
 * pages and is overwritten on each cached instantiation. Both arrays are indexed by the same
 * position, so they are expected to be the same length.
 */
package com.daldania.xunle.view.setting.profile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.util.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OtherProfilePagerAdapter extends PagerAdapter {
	private ImageView[] mImageViews;
	private String[] imageUrls;
	private Bitmap bitmap;
	private Bitmap bmpGrayscale;
	private int grayscalePosition = -1;

	/**
	 * Both arrays are kept by reference. getCount follows imageUrls, while the page views come
	 * from mImageViews.
	 */
	public OtherProfilePagerAdapter(ImageView[] mImageViews, String[] imageUrls) {
		this.mImageViews = mImageViews;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mImageViews[position]);
		// Only the grayscale bitmap made by the latest instantiateItem is recycled, because the
		// field holds one bitmap for all pages, and only when its own page is destroyed.
		if (bmpGrayscale != null && grayscalePosition == position) {
			bmpGrayscale.recycle();
		}

	}

	@Override
	public Object instantiateItem(View container, int position) {
		try {
			List<String> strList = new ArrayList<String>();
			// Every thumbnail URL is rebuilt on each call, although only the one at position is
			// used. For example, "a/b.jpg" becomes "a/b_150.jpg".
			for (int i = 0; i < imageUrls.length; i++) {
				// A URL without ".jpg" makes lastIndexOf return -1, so substring throws. The catch
				// below then skips adding the view.
				String url = imageUrls[i].substring(0,
						imageUrls[i].lastIndexOf(".jpg"));
				strList.add(url + "_150" + ".jpg");
			}
			bitmap = ImageLoader.getInstance().getCachedBitmap(
					strList.get(position));
			if (bitmap == null) {
				ImageLoader.getInstance().displayWithResource(
						strList.get(position), mImageViews[position],
						R.drawable.avatar_default);
			} else {
				// show the cached thumbnail in grayscale
				int h = bitmap.getHeight();
				// The RGB_565 copy has the thumbnail's size and no alpha channel.
				bmpGrayscale = Bitmap.createBitmap(bitmap.getWidth(), h,
						Bitmap.Config.RGB_565);
				// This records which page owns bmpGrayscale, so destroyItem can recycle it for
				// that page only.
				grayscalePosition = position;
				Canvas c = new Canvas(bmpGrayscale);
				Paint paint = new Paint();
				ColorMatrix cm = new ColorMatrix();
				// A saturation of 0 turns the thumbnail's colors into gray when it is drawn
				// through the paint.
				cm.setSaturation(0);
				ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
				paint.setColorFilter(cmcf);
				c.drawBitmap(bitmap, 0, 0, paint);
				ImageLoader.getInstance().displayIfCached(imageUrls[position],
						mImageViews[position], bmpGrayscale);
			}

			((ViewPager) container).addView(mImageViews[position], 0);
			// The view is tagged with the full-size URL, not the thumbnail URL.
			mImageViews[position].setTag(imageUrls[position]);
		} catch (Exception e) {
			// Any failure is only printed, and the view is still returned as the page key.
			System.out.println(e);
		}
		return mImageViews[position];
	}
}
