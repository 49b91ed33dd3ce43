/*
 * Maps a flower count to a drawable id, giving counts 1, 9 and 99 their own images.
 */
package com.daldania.xunle.view.chat;

import com.daldania.xunle.R;

public class FlowerUtils {

	//根据送花的数量获取图片id
	public static int getFlowerResource(int flowerCount,int mode) {
		// This is the fallback for every count without its own case, so both 5 and 520 return this
		// image.
		int result = R.drawable.timeline_flower_count_520;
		switch (flowerCount) {
			case 1:
				result = R.drawable.timeline_flower_count_1;
				break;
			case 9:
				result = R.drawable.timeline_flower_count_9;
				break;
			case 99:
				result = R.drawable.timeline_flower_count_99;
				break;
			default:
				break;
		}
		return result;
	}
}
