/*
 * Serves ImagesFragment pages, one per path in imagePaths, each with the shared tap listener. When
 * a page is destroyed, that fragment's cancelWork runs before the base adapter's teardown. The
 * class is package-private, so only this package can use it.
 */
package com.daldania.xunle.view.viewimage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * 空间列表图片适配器
 */
class PagerAdapter extends FragmentStatePagerAdapter {
	private String[] imagePaths;
	private PhotoViewAttacher.OnViewTapListener onViewTapListener;

	public PagerAdapter(FragmentManager fm, String[] imageUrls, PhotoViewAttacher.OnViewTapListener mOnViewTapListener) {
		super(fm);
		this.imagePaths = imageUrls;
		this.onViewTapListener = mOnViewTapListener;
	}

	@Override
	public int getCount() {
		return imagePaths.length;
	}

	@Override
	public Fragment getItem(int position) {
		String url = this.imagePaths[position];
		return ImagesFragment.newInstance(url, onViewTapListener);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ImagesFragment) object).cancelWork();
		super.destroyItem(container, position, object);
	}
}
