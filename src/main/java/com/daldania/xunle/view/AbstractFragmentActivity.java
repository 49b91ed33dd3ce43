/*
 * Base fragment activity that uses the same static ServiceUtils.foreground flag as
 * AbstractActivity. It reports online status 1 or 0 only when that flag changes, and tells
 * analytics of each resume and pause. The mediators are fetched in onCreateView, so that must run
 * before onResume or onStop use userMediator.
 */
package com.daldania.xunle.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;

/**
 * 注意：子类必须在它的 onCreateView 方法里先 super.onCreateView，这样才能初始化到 mediatorManager。
 */

public class AbstractFragmentActivity extends FragmentActivity {
	protected MediatorManager<?> mediatorManager;
	private static UserMediator userMediator;

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		mediatorManager = MediatorManager.getInstance();
		// userMediator is static, so the most recent assignment from any instance is the one every
		// instance uses.
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!ServiceUtils.foreground) {
			ServiceUtils.foreground = true;
			userMediator.updateOnlineStatus(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!ServiceUtils.isAppForeground(this)) {
			ServiceUtils.foreground = false;
			userMediator.updateOnlineStatus(0);
		}
	}

	/**
	 * The View parameter matches the signature Android requires for a click handler named in a
	 * layout.
	 */
	public void onClickBack(View v) {
		finish();
	}
}
