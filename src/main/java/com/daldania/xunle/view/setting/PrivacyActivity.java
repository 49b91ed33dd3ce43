/*
 * Privacy settings menu. It sets the title, makes the change-password row visible and opens the
 * password or blacklist screen from its click handlers.
 */
package com.daldania.xunle.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractActivity;

public class PrivacyActivity extends AbstractActivity {
	
	private Context context = this;
	private TextView titleTextView;
	private UserMediator userMediator;
	private RelativeLayout modifyPasswordLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_activity);
		// Obtained through the MediatorManager singleton rather than the inherited mediatorManager
		// field.
		userMediator = (UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator");
		initView();
	}
	
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		titleTextView.setText("隐私");
		modifyPasswordLayout = (RelativeLayout) findViewById(R.id.modify_password_layout);
		// Forces the row visible whatever default the layout gives it.
		modifyPasswordLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 返回键监听
	 */
	public void onClickBack(View v) {
		finish();
	}
	
	/**
	 * 修改密码跳转
	 */
	public void onClickPasswordModify(View v) {
		// Public with a single View parameter, the signature android:onClick handlers require.
		startActivity(new Intent(context, PasswordModifyActivity.class));
	}
	
	/**
	 * 黑名单跳转
	 */
	public void onClickBlackList(View v) {
		startActivity(new Intent(context, BlackListActivity.class));
	}
}
