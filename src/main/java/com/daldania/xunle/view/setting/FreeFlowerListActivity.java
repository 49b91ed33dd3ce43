/*
 * Lists share tasks and an optional login task that earn free rewards. onCreate wires the
 * mediators and views, loads a task synchronously in initData, and then queues
 * GetFlowerTask(MSG_GET_TASK) to fetch the task again off the main thread. mHandler receives the
 * result, and updataListView builds the footer and adapter from the shared flowerTask field. The
 * login button queues GetFlowerTask(MSG_LOGIN_TASK); its message resets the task status, hides the
 * footer and opens TaskSuccessActivity.
 */
package com.daldania.xunle.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.FreeFlowerTask;
import com.daldania.xunle.model.ShareFlowerTask;
import com.daldania.xunle.util.ShareUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.WebviewActivity;

import java.util.List;

public class FreeFlowerListActivity extends AbstractActivity {
	/**
	 * Each constant is used both as the GetFlowerTask type and as the message what, so the handler
	 * knows which request finished.
	 */
	public static final int MSG_GET_TASK = 1;
	public static final int MSG_SHARE_TASK = 2;
	public static final int MSG_LOGIN_TASK = 3;
	public static final int SICCESS = 4;
	public static final int ERROR = 5;

	private Context context = this;
	private ListView listView;
	private View footView;
	private Button loginTaskButton;
	private FreeFlowerListAdapter adapter;

	private UserMediator userMediator;
	private FlowerTaskMediator transactionMediator;
	/**
	 * This field is written by initData on the main thread and by the pool thread in
	 * GetFlowerTask, and updataListView reads it after the handler message arrives.
	 */
	private FreeFlowerTask flowerTask;
	private ShareUtil shareUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_flower_list);

		initMediator();
		initView();
		initData();
		ProgressDialogHelper.showProgress(getResources().getString(
				R.string.common_wait), context);

		MainApplication.getThreadPool().submit(
				new GetFlowerTask(MSG_GET_TASK));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.unRegisterBroadReceiver();
		}
	}

	private void initData() {
		shareUtil=new ShareUtil(context);
		try {
			// This call runs on the main thread, and a failure is only printed, which leaves
			// flowerTask null until the background fetch replaces it.
			flowerTask = transactionMediator
					.getFreeFlowerTaskById(userMediator.getUserId());
		} catch (MCException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新listview
	 */
	public void updataListView() {

		// The footer is built only on the first call that has a login task; later calls only
		// toggle the button by status, where 0 enables it.
		if (flowerTask != null && flowerTask.getLoginTask() != null) {
			if (footView == null) {
				footView = LayoutInflater.from(context).inflate(
						R.layout.free_flower_footview, null);
				listView.addFooterView(footView);
				loginTaskButton = (Button) findViewById(R.id.login_task_button);
				loginTaskButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MainApplication.getThreadPool().submit(
								new GetFlowerTask(MSG_LOGIN_TASK));

					}
				});

			} else if (flowerTask.getLoginTask().getStatus() == 0) {
				loginTaskButton.setEnabled(true);
			} else {
				loginTaskButton.setEnabled(false);

			}
		}

		if (flowerTask != null && flowerTask.getShareTasks() != null) {
			List<ShareFlowerTask> list = flowerTask.getShareTasks();

			if (list != null) {
				// A new adapter is built from the share-task list each time the fetch completes.
				adapter = new FreeFlowerListAdapter(context, list);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.list_view);
		((TextView) findViewById(R.id.title_bar_centerTextview))
				.setText("免费得红豆");

		((ImageButton) findViewById(R.id.title_bar_leftImageButton))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FreeFlowerListActivity.this.finish();
					}
				});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is the ShareFlowerTask that the adapter holds for that position.
                ShareFlowerTask task=(ShareFlowerTask)parent.getItemAtPosition(position);
                Intent intent = new Intent(context, WebviewActivity.class);
				// The task's values are passed under the keys WebviewActivity reads, and FROM_TASK
				// marks that the page was opened from this list.
				intent.putExtra("url", task.getShareImageUrl());
				intent.putExtra("title", task.getShareUrl());
				intent.putExtra("shareUrl", task.getShareImageUrl());
				intent.putExtra("shareText", task.getShareUrl());
				intent.putExtra("shareIcon", task.getThumbnail());
				intent.putExtra("news_id", task.getShareDesc());
				intent.putExtra(WebviewActivity.FROM, WebviewActivity.FROM_TASK);
				startActivity(intent);
            }
		    
		});

	}

	/*
	 * 初始化mediator
	 */
	private void initMediator() {
		// 从mediatorManager 拿到该mediator
		transactionMediator = (FlowerTaskMediator) mediatorManager
				.getMediator("TransactionMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
	}

	/**
	 * Every GetFlowerTask message lands here; arg1 carries 0 on success or the MCException code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_TASK:
				ProgressDialogHelper.dismissProgress();
				updataListView();
				break;
			case MSG_LOGIN_TASK:
				// The task status is reset and the footer hidden, and the adapter is refreshed
				// before TaskSuccessActivity opens.
				userMediator.resetTaskStatus();
				footView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(context, TaskSuccessActivity.class);
				startActivity(intent);
				break;
			case MSG_SHARE_TASK:
				Intent i = new Intent(context, TaskSuccessActivity.class);
				startActivity(i);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each request gets its own Runnable; type picks the mediator call and is copied into
	 * message.what.
	 */
	class GetFlowerTask implements Runnable {
		private int type;

		public GetFlowerTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			Message message = new Message();
			message.what = type;
			try {
				switch (type) {
				case MSG_GET_TASK:
					flowerTask = transactionMediator
							.getFreeFlowerTask(userMediator.getCurrentUser().getUserId());
					break;
				case MSG_LOGIN_TASK:
					// The constant 2 and an empty string are passed as given for the current user
					// id.
					transactionMediator.recordFlowerEvent(
							userMediator.getUserId(),
							2, "");
					break;
				default:
					break;
				}

				// 0 marks success, and an exception replaces it with the error code.
				message.arg1 = 0;
			} catch (MCException e) {
				message.arg1 = e.getErrorCode();// 错误码
				e.printStackTrace();
			}

			// The message is sent on both outcomes, so the handler always runs and MSG_GET_TASK
			// always dismisses the progress dialog.
			mHandler.sendMessage(message);
		}

	}

}
