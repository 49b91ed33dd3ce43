/*
 * Contact search screen that only inflates its layout; its back handler closes it.
 */
package com.daldania.xunle.view.setting;

import android.os.Bundle;
import android.view.View;

import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;

/**
 * 联系人搜索界面
 *
 */
public class SearchFriendActivity extends AbstractActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend_activity);
	}

	/**
	 * 返回事件监听
	 */
	public void onClickBack(View v) {
		finish();
	}
}
