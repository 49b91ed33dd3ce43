/*
 * Shows the second-level category list for the menu type passed in by the caller, with sports or
 * trip titles chosen from that type. onCreate reads the type, sets the titles, then fetches the
 * entries on a worker thread with the session id. mHandler on the main thread dismisses the
 * progress dialog and then either binds an adapter built from the type and list or shows the error
 * text. Leaving the screen resets the new-fans counter and sends a notice broadcast.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionSecondMenu;
import com.daldania.xunle.view.AbstractActivity;

import java.util.ArrayList;

/**
 * 运动或者旅行的二级目录
 */
public class ActionSecondMenuActivity extends AbstractActivity {
	public static final String ACTION_MENU_TYPE = "ACTION_MENU_TYPE";
	private static final String TAG = "ActionSecondMenuActivity";
	private static final int MSG_GETLIST_ERROR = -1;
	private static final int MSG_GETLIST_SUCCESS = 1;
	private Context context = this;
	/**
	 * The default 4 is overwritten in onCreate, and getInt gives 0 for a missing key, which
	 * selects the trip titles.
	 */
	private int type = 4;
	private TextView title;
	private TextView select_text;
	private ActionMediator actionMediator;
	private UserMediator userMediator;
	private ListView listview;
	private ActionSecondMenuAdapter listViewAdapter;
	private ArrayList<ActionSecondMenu> dataList = new ArrayList<ActionSecondMenu>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt(ACTION_MENU_TYPE);
		setContentView(R.layout.action_second_menu_activity);
		actionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		initView();
		getData();
	}

	// 初始化界面
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.action_second_menu_listview);
		select_text = (TextView) findViewById(R.id.action_second_menu_select);
		// Type 4 selects the sports titles, and every other type gets the trip titles.
		if (4 == type) {
			title.setText(R.string.select_sports_cat);
			select_text.setText(R.string.select_sports_cat);
		} else {
			title.setText(R.string.select_trip_cat);
			select_text.setText(R.string.select_trip_cat);
		}
	}

	// 从服务器获取数据
	private void getData() {
		ProgressDialogHelper.showProgress(getString(R.string.common_wait),
				context);
		// The server call runs off the main thread, and only the handler touches the list view.
		new Thread(new Runnable() {
			public void run() {
				try {
					// dataList is replaced from the worker thread and read by bindData only after
					// the success message.
					dataList = (ArrayList<ActionSecondMenu>) actionMediator
							.loadSecondMenus(userMediator.getCurrentUser()
									.getSessionId(), type + "");
					mHandler.sendEmptyMessage(MSG_GETLIST_SUCCESS);
				} catch (MCException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_GETLIST_ERROR, e.getMessage()));
				}
			}
		}).start();
	}

	// 将数据绑定到listview上去
	private void bindData() {
		// The adapter also receives the type along with the list.
		listViewAdapter = new ActionSecondMenuAdapter(context, type, dataList);
		listview.setAdapter(listViewAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the current user's "newFans" preference to 0 and broadcasts
		// MESSAGE_NOTICE_ACTION.
		Intent intent = new Intent(UserMediator.MESSAGE_NOTICE_ACTION);
		PreferenceHelper.saveInt(userMediator.getUserId(), "newFans",
				0);
		sendBroadcast(intent);
	}

	// 点击返回按钮
	public void onClickBack(View view) {
		finish();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first, and on error the list is left empty while
			// the message text is shown.
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_GETLIST_SUCCESS:
				bindData();
				break;
			case MSG_GETLIST_ERROR:
				ToastUtils.showToast(msg.obj.toString(), context);
				break;
			}
		}
	};
}
