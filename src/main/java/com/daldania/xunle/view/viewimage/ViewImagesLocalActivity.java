/*
 * Shows the paths from the "images" extra in a ViewPager, starting at "showIndex". With "from"
 * equal to FROM_ISSUE, a delete button removes the current page and rebuilds the pager. After a
 * delete, any exit through finish() returns the remaining paths as "dataList" with RESULT_OK.
 */
package com.daldania.xunle.view.viewimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pages through local images; a tap closes it. Opened from the dynamic editor (from = 1) it can
 * also delete images, and then hands back the remaining paths as "dataList".
 */
public class ViewImagesLocalActivity extends AbstractFragmentActivity implements PhotoViewAttacher.OnViewTapListener {
	private static final int FROM_ISSUE = 1;

	private ViewPager pager;
	private ArrayList<String> images;
	private boolean edited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image_local_activity);
		String[] paths = getIntent().getStringArrayExtra("images");
		// Copied into an ArrayList because the fixed-size list from Arrays.asList can't remove
		// items; a missing extra gives an empty list.
		images = new ArrayList<String>(Arrays.asList(paths == null ? new String[0] : paths));
		pager = (ViewPager) findViewById(R.id.view_image_local_pager);
		showImages(getIntent().getIntExtra("showIndex", 0));
		View delete = findViewById(R.id.view_image_local_delete);
		delete.setVisibility(View.GONE);
		if (getIntent().getIntExtra("from", 0) == FROM_ISSUE) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCurrent();
				}
			});
		}
	}

	private void showImages(int index) {
		pager.setAdapter(new PagerAdapter(getSupportFragmentManager(), images.toArray(new String[images.size()]), this));
		// Clamps the page into range: after deleting the last of three images, index 2 becomes
		// min(2, 1) = 1.
		pager.setCurrentItem(Math.min(index, Math.max(0, images.size() - 1)));
	}

	private void deleteCurrent() {
		if (images.isEmpty()) {
			return;
		}
		int index = pager.getCurrentItem();
		images.remove(index);
		edited = true;
		// Deleting the final image closes the activity, and the result carries an empty dataList.
		if (images.isEmpty()) {
			finish();
		} else {
			showImages(index);
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	public void onClickBack(View view) {
		finish();
	}

	@Override
	public void finish() {
		if (edited) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("dataList", images);
			setResult(RESULT_OK, new Intent().putExtras(bundle));
		}
		super.finish();
	}
}
