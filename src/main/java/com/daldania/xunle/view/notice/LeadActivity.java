/*
 * Guide overlay that leads into the chat screen. It reads REQUEST_TYPE the same way the red-bean
 * notice does: 17 carries a serialized chat user, and 18 carries post and user id strings. It then
 * plays a bouncing-arrow animation and fades in two dimmed layers sized from the screen's pixel
 * dimensions. Tapping the image view opens the chat screen with the chat user and isFirstIn set to
 * true, then finishes. The key handler keeps the back key from taking its usual action, so that
 * tap is the intended way out.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldania.xunle.R;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.chat.ChattingActivity;

public class LeadActivity extends AbstractActivity {
public final static String NOTICE_TEACH = "com.daldania.xunle.NOTICE_TEACH";
	private Animation translateAnimation;
	private Animation alphaAnimation;
    public static final int CHAT_REQUEST = 17;
	public static final int COMMENT_REQUEST = 18;

	// 私聊需要对象
	private ChatUserBean mChatUserBean;

	// 动态需要的参数
	private String dynamicId;
	private String uid;
	private int requestType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader);

		requestType = this.getIntent().getIntExtra("REQUEST_TYPE", -1);
		if (requestType == CHAT_REQUEST) {
			mChatUserBean = (ChatUserBean) this.getIntent().getSerializableExtra("KEY_CHATUSER");
			// Only the chat request sets mChatUserBean. For 18 or any other value it stays null,
			// and the click handler passes null as KEY_CHATUSER.
			uid = mChatUserBean.getId();
		}else if (requestType == COMMENT_REQUEST) {
			dynamicId = this.getIntent().getStringExtra("DYNAMICID");
			uid = this.getIntent().getStringExtra("UID");
		}
		// 获取手机的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;

		AnimationSet animationSet = new AnimationSet(true);
		ImageView image_view2 = (ImageView) findViewById(R.id.image_view2);
		image_view2.setVisibility(View.VISIBLE);
		// 移动动画
		translateAnimation = new TranslateAnimation(0.1f, 50, 0, 0);
		// 透明度
		alphaAnimation = new AlphaAnimation(0, 1);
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
		image_view2.setAnimation(animationSet);
		// 黑色透明那层的动画设置(middle)
		ImageView image_view1 = (ImageView) findViewById(R.id.image_view1);
		alphaAnimation = new AlphaAnimation(0, (float) 0.1);
		alphaAnimation.setDuration(1200);
		image_view1.setAnimation(alphaAnimation);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				w_screen, h_screen / 2);
		// The middle layer is half the screen height and starts at the halfway mark. On a 1920 px
		// screen it spans 960 to 1920, which is exactly the lower half.
		params.setMargins(0, h_screen / 2, 0, 0);
		// A fixed background alpha of 80 out of 255, applied on top of the view's 0 to 0.1 fade.
		image_view1.getBackground().setAlpha(80);
		image_view1.setLayoutParams(params);

		// 下面更改按钮一层(buttom)
		ImageView image_view_bottom = (ImageView) findViewById(R.id.image_view4);
		alphaAnimation = new AlphaAnimation(0, (float) 0.1);
		alphaAnimation.setDuration(1200);
		image_view_bottom.setAnimation(alphaAnimation);

		params = new RelativeLayout.LayoutParams(w_screen,
				(int) (h_screen / 3.1));
		params.setMargins(0, 0, 0, 0);
		image_view_bottom.getBackground().setAlpha(80);
		image_view_bottom.setLayoutParams(params);

		ImageView image_view = (ImageView) findViewById(R.id.image_view);
		image_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeadActivity.this,
						ChattingActivity.class);
				// The chat screen is opened whatever requestType was. For a comment request,
				// dynamicId and uid are never sent on.
				intent.putExtra("KEY_CHATUSER", mChatUserBean);
				intent.putExtra("isFirstIn",true);
				startActivity(intent);
				finish();
			}

		});
	}
	/**
	 * Neither branch calls the default handler, so the back key does nothing here and every other
	 * key is reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return true;
	}
}
