/*
 * Static helpers that turn a notification count or flag into the visibility, text and background
 * of a badge view. Counts of zero or less hide the badge, and counts beyond the display limit show
 * a fixed placeholder.
 */
package com.daldania.xunle.view.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;

public class TipsUtils {
	    /**
	     * 提示数字小于等于三位数字
	     * @param tipsNum
	     * @param tipTextview
	     */
		public static void showTipsCountView(int tipsNum,TextView tipTextview){
			// A null view is ignored. Counts 1–9 use the small background, 10–99 the wide one, and
			// anything above 99 shows "..." on the wide background, so 150 appears as "...".
			if(tipTextview != null){
				if(tipsNum > 0){
					String text = "";
					int resouceid = 0;
					if(tipsNum <= 9){
						text = String.valueOf(tipsNum);
						resouceid = R.drawable.message_count_bg1;
					}else if(tipsNum > 9&& tipsNum <=99){
						text = String.valueOf(tipsNum);
						resouceid = R.drawable.message_count_bg2;
					}else if(tipsNum > 99 ){
						text = "...";
						resouceid = R.drawable.message_count_bg2;
					}
					tipTextview.setText(text);
					tipTextview.setBackgroundResource(resouceid);
					tipTextview.setVisibility(View.VISIBLE);;
				}else{
					tipTextview.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 花数量小于3位数字
		 * @param flower
		 * @param flowerTextView
		 */
		public static void showFlowerCountView(int flower,TextView flowerTextView) {
			// Allows one more digit than the tip badge. For example, 250 shows "250" on the third
			// background and 1000 shows "999+".
			if(flowerTextView != null){
				if(flower > 0){
					String text = "";
					int resouceid = 0;
					if(flower <= 9){
						text = String.valueOf(flower);
						resouceid = R.drawable.flower_count_bg1;
					}else if(flower > 9&& flower <=99){
						text = String.valueOf(flower);
						resouceid = R.drawable.flower_count_bg2;
					}else if(flower > 99 && flower <= 999){
						text = String.valueOf(flower);
						resouceid = R.drawable.flower_count_bg3;
					}else if(flower > 999 ){
						text = "999+";
						resouceid = R.drawable.flower_count_bg3;
					}
					flowerTextView.setText(text);
					flowerTextView.setBackgroundResource(resouceid);
					flowerTextView.setVisibility(View.VISIBLE);;
				}else{
					flowerTextView.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 显示提示数字大于3位数的情况
		 * @param tipsNum
		 * @param fansTipTextview
		 */
		public static void showTipsCountView(int tipsNum,TextView fansTipTextview,boolean messagetips,boolean feedTips,boolean dynamictips,boolean isUpdate,ImageView tipsImageView){
			// Uses the same count bands as the two-argument version. When the count is not
			// positive, the generic tip image is shown if any of the four flags is true, and the
			// count view is hidden.
			if(fansTipTextview != null){
				if(tipsNum > 0){
					String text = "";
					int resouceid = 0;
					if(tipsNum <= 9){
						text = String.valueOf(tipsNum);
						resouceid = R.drawable.message_count_bg1;
					}else if(tipsNum > 9&& tipsNum <=99){
						text = String.valueOf(tipsNum);
						resouceid = R.drawable.message_count_bg2;
					}else if(tipsNum > 99){
						text = "...";
						resouceid = R.drawable.message_count_bg2;
					}
					fansTipTextview.setText(text);
					fansTipTextview.setBackgroundResource(resouceid);
					fansTipTextview.setVisibility(View.VISIBLE);;
				}else{
					if(messagetips || feedTips || dynamictips || isUpdate){
						tipsImageView.setVisibility(View.VISIBLE);
					}else{
						tipsImageView.setVisibility(View.GONE);
					}
					fansTipTextview.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 维护图标
		 * @param isUpdate
		 */
		public static void showTipView(boolean isUpdate,ImageView tipsImageView){
			// Shows the tip image exactly when the flag is true; a null view is ignored.
			if(tipsImageView != null){
				if(isUpdate){
					tipsImageView.setVisibility(View.VISIBLE);
				}else{
					tipsImageView.setVisibility(View.GONE);
				}
			}
		}

}
