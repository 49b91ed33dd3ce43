/*
 * Lets the user pick one theme from a list loaded from the server and hands the chosen theme's
 * url, title and subtitle back to the calling screen as the activity result. onCreate reads two
 * menu type ints from the launching intent, builds the views, then starts a worker thread that
 * asks the action mediator for entries using the session id and both types. The worker posts a
 * message to mHandler, which runs on the main thread, dismisses the progress dialog and either
 * binds the adapter or shows the error text. Selection lives in each TaggedLink's selected flag:
 * item clicks set it and the confirm button reads it back.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.TaggedLink;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;

import java.util.ArrayList;

/**
 * 发布约活动--选择主题
 */
public class ActionPublishSelectThemeActivity extends AbstractActivity
		implements AdapterView.OnItemClickListener {
	/**
	 * Extras keys the caller sets as ints; getInt yields 0 for a missing key, and both values are
	 * sent to the server as decimal strings.
	 */
	public static final String ACTION_ONE_MENU_TYPE = "ACTION_ONE_MENU_TYPE";
	public static final String ACTION_TWO_MENU_TYPE = "ACTION_TWO_MENU_TYPE";
	private static final String TAG = "ActionSecondMenuActivity";
	private static final int MSG_GETLIST_ERROR = -1;
	private static final int MSG_GETLIST_SUCCESS = 1;
	private Context context = this;
	private int one_type = 0;
	private int two_type = 0;
	private TextView select_ok;
	private ActionMediator actionMediator;
	private UserMediator userMediator;
	private ListView listview;
	private ActionPublishSelectThemeAdapter listViewAdapter;
	private ArrayList<TaggedLink> dataList = new ArrayList<TaggedLink>();
	private ImageLoader asyncImageLoader;// 异步加载图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras, since getExtras returns null when there are none
		// and the next line dereferences the bundle.
		Bundle bundle = getIntent().getExtras();
		one_type = bundle.getInt(ACTION_ONE_MENU_TYPE);
		two_type = bundle.getInt(ACTION_TWO_MENU_TYPE);
		setContentView(R.layout.action_select_theme_activity);
		actionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		initView();
		getData();
	}

	// 初始化界面
	private void initView() {
		select_ok = (TextView) findViewById(R.id.action_select_ok);
		select_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getItemSelect returns -1 when the list is empty or no entry is flagged, so the
				// toast covers both cases.
				int select = getItemSelect();
				if (-1 == select) {
					Toast.makeText(context, "您还没有做出选择呢，亲！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The caller receives the theme under the keys "url", "fname" and "suffix";
					// the adapter builds its image address from the same three fields.
					TaggedLink theme = dataList.get(select);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();// 建立对象并传值
					bundle.putString("url", theme.getUrl());
					bundle.putString("fname", theme.getTitle());
					bundle.putString("suffix", theme.getSubtitle());
					intent.putExtras(bundle);
					ActionPublishSelectThemeActivity.this.setResult(
							RESULT_OK, intent);
					finish();
				}
			}
		});
		listview = (ListView) findViewById(R.id.action_select_theme_listview);
		listview.setOnItemClickListener(this);
		asyncImageLoader = ImageLoader.getInstance();
		asyncImageLoader.bind(listview, null);
	}

	// 获取数据
	private void getData() {
		ProgressDialogHelper.showProgress(getString(R.string.common_wait),
				context);
		// The mediator call runs off the main thread, and all view work waits for the handler
		// message.
		new Thread(new Runnable() {
			public void run() {
				try {
					// dataList is replaced from the worker thread, and bindData reads the new list
					// only after the success message arrives.
					dataList = (ArrayList<TaggedLink>) actionMediator
							.loadEntries(userMediator.getCurrentUser().getSessionId(),
									one_type + "", two_type + "");
					mHandler.sendEmptyMessage(MSG_GETLIST_SUCCESS);
				} catch (MCException e) {
					e.printStackTrace();
					// The exception text travels as the message obj, and the handler shows it with
					// toString.
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_GETLIST_ERROR, e.getMessage()));
				}
			}
		}).start();
	}

	// 绑定数据
	private void bindData() {
		// The adapter keeps this same list, so flags set in setItemSelect appear once
		// notifyDataSetChanged is called.
		listViewAdapter = new ActionPublishSelectThemeAdapter(context,
				dataList, asyncImageLoader);
		listview.setAdapter(listViewAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(UserMediator.MESSAGE_NOTICE_ACTION);
		// Leaving the screen resets the current user's "newFans" preference to 0 and broadcasts
		// MESSAGE_NOTICE_ACTION.
		PreferenceHelper.saveInt(userMediator.getUserId(), "newFans", 0);
		sendBroadcast(intent);
	}

	// 点击返回按钮
	public void onClickBack(View view) {
		finish();
	}

	// 点击条目
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setItemSelect(position);
	}

	// 设置条目的选中状态
	private void setItemSelect(int position) {
		// Keeps exactly one entry flagged: clicking position 2 in a four-item list leaves the
		// flags as false, false, true, false.
		if (null != dataList && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				if (i == position) {
					dataList.get(i).setSelected(true);
				} else {
					dataList.get(i).setSelected(false);
				}
			}
		}
		if (null != listViewAdapter) {
			listViewAdapter.notifyDataSetChanged();
		}
	}

	// 得到选择的条目
	private int getItemSelect() {
		// Scans every entry and keeps the last flagged index; setItemSelect allows only one, so
		// this is the clicked row.
		int item = -1;
		if (null != dataList && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).isSelected()) {
					item = i;
				}
			}
		}
		return item;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before either outcome is handled.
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
