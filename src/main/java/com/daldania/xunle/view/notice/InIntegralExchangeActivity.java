/*
 * Shows an overlay announcing the points earned, taken from the integral extra with a default of
 * 1. It animates a bouncing arrow and two dimmed layers sized from the screen's pixel dimensions.
 * Its one button opens the exchange screen with isFirstIn and is_integral set to true, then closes
 * this page.
 */
package com.daldania.xunle.view.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.ExchangeActivity;

public class InIntegralExchangeActivity extends AbstractActivity {
	private Animation translateAnimation;
	private Animation alphaAnimation;
	private boolean isFirstIn;
	private TextView integralTextview;
	public final static String KEY_INTEGRAL = "integral";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_integra_exchange);
		int integral = this.getIntent().getIntExtra(KEY_INTEGRAL, 1);

		// 弹出所获得的积分
		integralTextview = (TextView) findViewById(R.id.text_integral);
		integralTextview.setText("获得" + integral + "积分");
		// 获取手机的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		// 跳动箭头的动画设置
		ImageView image_view_jiantou = (ImageView) findViewById(R.id.image_view_jiantou);
		AnimationSet animationSet = new AnimationSet(true);
		image_view_jiantou.setVisibility(View.VISIBLE);
		// 移动动画
		translateAnimation = new TranslateAnimation(0.1f, 50, 0, 0);
		// 透明度
		alphaAnimation = new AlphaAnimation(0, 1);
		// The fade-in runs once over 1200 ms, while the translation in the same set keeps
		// repeating.
		alphaAnimation.setDuration(1200);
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
		// 黑色透明那层的动画设置
		ImageView imageViewBottom = (ImageView) findViewById(R.id.in_image_view_bottom);
		// The alphaAnimation field is reused for each layer, so afterwards it holds only the last
		// one created.
		alphaAnimation = new AlphaAnimation(0, (float) 0.1);
		alphaAnimation.setDuration(1200);
		imageViewBottom.setAnimation(alphaAnimation);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				w_screen, h_screen / 2);
		// For a 1920 px tall screen, this layer is 960 px tall and starts 1920 / 1.64 ≈ 1170 px
		// from the top.
		params.setMargins(0, (int) (h_screen / 1.64), 0, 0);
		// The background drawable gets a fixed alpha of 80 out of 255. The view animation
		// separately fades the whole view from 0 to 0.1 opacity.
		imageViewBottom.getBackground().setAlpha(80);
		imageViewBottom.setLayoutParams(params);

		// 下面更改按钮一层
		ImageView in_image_view_top = (ImageView) findViewById(R.id.in_image_view_top);
		alphaAnimation = new AlphaAnimation(0, (float) 0.1);
		alphaAnimation.setDuration(1200);
		in_image_view_top.setAnimation(alphaAnimation);

		// The top layer sits at the top with no margins. For a 1920 px tall screen it is 1920 /
		// 1.95 ≈ 984 px tall.
		params = new RelativeLayout.LayoutParams(w_screen,
				(int) (h_screen / 1.95));
		params.setMargins(0, 0, 0, 0);
		in_image_view_top.getBackground().setAlpha(80);
		in_image_view_top.setLayoutParams(params);

		Button in_integer_button = (Button) findViewById(R.id.in_integer_button);
		in_integer_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InIntegralExchangeActivity.this,
						ExchangeActivity.class);
				intent.putExtra("isFirstIn", true);
				intent.putExtra("is_integral",true);
				startActivity(intent);
				finish();
			}

		});
	}
	/**
	 * Neither branch calls the default handler, so the back key does not take its usual action
	 * here, and every other key is reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return true;
	}
}
