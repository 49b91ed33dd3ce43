/*
 * Tests the local image viewer opened on two paths with showIndex 1, in two modes. With from=1 the
 * delete button removes the image shown, and a tap finishes the viewer with RESULT_OK and the
 * remaining paths under dataList. With from=0 the delete button is hidden and a tap returns
 * RESULT_CANCELED.
 */
package com.daldania.xunle.view.viewimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.daldania.xunle.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewImagesLocalActivityTest {

	private ViewImagesLocalActivity open(int from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImagesLocalActivity.class)
				.putExtra("images", new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}).putExtra("showIndex", 1)
				.putExtra("from", from);
		return Robolectric.buildActivity(ViewImagesLocalActivity.class, intent).setup().get();
	}

	@Test
	public void deletingInTheEditorHandsBackTheRest() {
		ViewImagesLocalActivity viewer = open(1);
		// showIndex 1 points at /sdcard/b.jpg, so after the delete only /sdcard/a.jpg is left to
		// hand back.
		viewer.findViewById(R.id.view_image_local_delete).performClick();
		// The tap, not the delete, is what finishes the viewer and sets the result; the view and
		// coordinates are not needed for that.
		viewer.onViewTap(null, 0, 0);
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertEquals(Arrays.asList("/sdcard/a.jpg"), shadowOf(viewer).getResultIntent().getStringArrayListExtra("dataList"));
	}

	@Test
	public void plainViewingOffersNoDeleteAndReturnsNothing() {
		ViewImagesLocalActivity viewer = open(0);
		assertEquals(View.GONE, viewer.findViewById(R.id.view_image_local_delete).getVisibility());
		viewer.onViewTap(null, 0, 0);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
	}
}
