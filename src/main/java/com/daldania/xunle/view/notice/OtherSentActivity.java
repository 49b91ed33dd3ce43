/*
 * Guide overlay that plays a bouncing-arrow animation and fades in two dimmed bands sized from the
 * screen's pixel dimensions. Tapping the send image tells the static listener true and then
 * finishes the page. Key presses never reach the default handler, so the back key does not close
 * the page.
 */
package com.daldania.xunle.view.notice;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;

public class OtherSentActivity extends AbstractActivity {
	private Animation translateAnimation;
	private Animation alphaAnimation;
	/**
	 * This listener is static, so whichever instance last called setListenerFinsh decides who is
	 * told about the tap.
	 */
	private static onClicListenerFinsh listener;

	public interface onClicListenerFinsh {
		public void finish(boolean isFinish);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_sent);

		// 获取手机的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;

		// 跳动箭头设置
		ImageView image_view_jiantou = (ImageView) findViewById(R.id.image_view_jiantou);
		AnimationSet animationSet = new AnimationSet(true);
		image_view_jiantou.setVisibility(View.VISIBLE);
		// 移动动画
		translateAnimation = new TranslateAnimation(0.1f, 50, 0, 0);
		// 透明度
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1800);
		// 移动动画时间
		translateAnimation.setDuration(800);
		// setRepeatCount 重复动画
		translateAnimation.setRepeatCount(-1);
		// 往返
		translateAnimation.setRepeatMode(Animation.REVERSE);
		translateAnimation.start();
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		image_view_jiantou.setAnimation(animationSet);

		// 黑色透明那层的动画设置（设置了两层）
		ImageView imageViewBottom = (ImageView) findViewById(R.id.image_view_bottom);
		alphaAnimation = new AlphaAnimation(0, (float) 0.1);
		alphaAnimation.setDuration(800);
		imageViewBottom.setAnimation(alphaAnimation);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				w_screen, h_screen / 2);
		// The bottom band is half the screen tall. On a 1920 px screen its top margin is 1920 /
		// 1.98 ≈ 969 px.
		params.setMargins(0, (int)(h_screen / 1.98), 0, 0);
		imageViewBottom.getBackground().setAlpha(80);
		imageViewBottom.setLayoutParams(params);

		// 黑色透明那层的动画设置（设置了两层）
		ImageView imageViewTop = (ImageView) findViewById(R.id.image_view_top);
		alphaAnimation = new AlphaAnimation(0, (float) 0.1);
		alphaAnimation.setDuration(800);
		imageViewTop.setAnimation(alphaAnimation);

		// The top band sits at the very top. On a 1920 px screen it is 1920 / 12.5 = 153.6, cut to
		// 153 px tall.
		params = new RelativeLayout.LayoutParams(w_screen, (int)(h_screen / 12.5));
		params.setMargins(0, 0, 0, 0);
		imageViewTop.getBackground().setAlpha(80);
		imageViewTop.setLayoutParams(params);
		//下面按钮设置
		ImageView imageSent = (ImageView) findViewById(R.id.image_sent_button);
		imageSent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a registered listener, the tap only closes the page.
				if(listener!=null)
				    listener.finish(true);
				finish();
			}

		});
	}
	/**
	 * This instance method writes the static field, so it replaces the listener for every
	 * instance.
	 */
	public void setListenerFinsh(onClicListenerFinsh list) {
		OtherSentActivity.listener = list;
	}
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		return false;
    	}
    	return true;
	}
}
