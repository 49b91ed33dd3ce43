/*
 * Feeds a ViewPager one ViewImagesChatFragment per URL in the array, and every page gets the same
 * tap listener. When a page is removed, that fragment's cancelWork runs before the state adapter's
 * own teardown.
 */
package com.daldania.xunle.view.viewimage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * 空间列表图片适配器
 */
public class ImageChatPagerAdapter extends FragmentStatePagerAdapter {
	private String[] imageUrls;

	private PhotoViewAttacher.OnViewTapListener onViewTapListener;

	public ImageChatPagerAdapter(FragmentManager fm, String[] imageUrls, PhotoViewAttacher.OnViewTapListener mOnViewTapListener) {
		super(fm);
		this.imageUrls = imageUrls;
		this.onViewTapListener = mOnViewTapListener;
	}

	@Override
	public int getCount() {
		// The array must be non-null. Its length is the page count, so valid positions run from 0
		// to length minus 1.
		return imageUrls.length;
	}

	@Override
	public Fragment getItem(int position) {
		String url = this.imageUrls[position];
		return ViewImagesChatFragment.newInstance(url, onViewTapListener);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewImagesChatFragment) object).cancelWork();
		// This runs after cancelWork, so the fragment releases its image before the base adapter
		// saves its state and removes it.
		super.destroyItem(container, position, object);
	}
}
