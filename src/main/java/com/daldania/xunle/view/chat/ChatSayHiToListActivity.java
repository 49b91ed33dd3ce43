/*
 * Lists the greetings this user has sent, read from the chat mediator's local sendbox messages
 * rather than from the server. The list is reloaded on a background executor every time the
 * activity resumes and passed to mHandler, which either replaces the rows or shows a failure
 * toast. A tap opens the recipient's profile, and a long press clears the conversation's session
 * locally and drops the row at once.
 */
package com.daldania.xunle.view.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.chat.ChatConversation;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatSayHiToListActivity extends AbstractActivity {
	private Context context = this;

	private ListView listView;
	private ChatSayHiToAdapter adapter;
	/**
	 * The adapter wraps this list, so it is filled in place and never replaced.
	 */
	private List<ChatConversation> data = new ArrayList<ChatConversation>();

	private TextView titleTextView;

	private ChatMediator chatMediator;
	
	private final static int MSG_GETDATA_SUCCESS = 1;
	private final static int MSG_GETDATA_FAILURE = 2;
	
	

	/**
	 * Created on the main thread with the activity, so results posted by the worker are handled
	 * where views may be updated.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismisses the dialog shown in initView on every result, success or failure.
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_GETDATA_SUCCESS:
				updateListView((List<ChatConversation>) msg.obj);
				break;
			case MSG_GETDATA_FAILURE:
				// The failure text is the exception message; a null message shows as the word
				// null.
				ToastUtils.showToast("加载失败:" + String.valueOf(msg.obj),
						context);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_sayhi_to_activity);

		initValues();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, not only on create, so returning from another screen reloads the
		// list.
		AppUtils.getFramework().getExecutor()
				.execute(new GetSendBoxListTask());
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.chatsayhi_listview);
		adapter = new ChatSayHiToAdapter(context, data,listView);
		listView.setAdapter(adapter);

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});

		listView.setOnItemClickListener(itemClickListener);
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				final ChatConversation sayhiBean = (ChatConversation) parent.getItemAtPosition(position);
				new AlertDialog.Builder(context).setItems(
						new String[] { "删除" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion happens on the main thread and in local storage only:
								// the session's messages are cleared, the item is removed from the
								// list and the adapter is notified, with no reload.
								chatMediator.clearSessionMsgs(sayhiBean.getSessionId());
								ChatSayHiToListActivity.this.data.remove(sayhiBean);
								ChatSayHiToListActivity.this.adapter.notifyDataSetChanged();
							}
						}).create().show();
				return true;
			}
		});
		
		// The dialog stays until the first load result reaches the handler.
		ProgressDialogHelper.showProgress(getResources().getString(R.string.common_wait), context);
	}

	private void initValues() {
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
	}

	private class GetSendBoxListTask implements Runnable {
		@Override
		public void run() {
			try {
				List<ChatConversation> list = chatMediator.getMsgsByType(MessageType.SENDBOX_MESSAGE.getValue());
				// Any exception is caught and sent as a failure message carrying its text.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_GETDATA_SUCCESS, list));
			} catch (Exception e) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_GETDATA_FAILURE, e.getMessage()));
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is used directly as an index into data.
			ChatConversation sayhiBean = data.get(position);
			startOtherProfileActivity(sayhiBean);
		}
	};
	
	private void startOtherProfileActivity(ChatConversation sayhi){
		Intent intent = new Intent(context, OtherProfileActivity.class);
		// The profile opened is the recipient's, taken from toUid.
		intent.putExtra("o_uid", sayhi.getToUid());
		context.startActivity(intent);
	}

	private void updateListView(List<ChatConversation> datas) {
		// Only a non-empty result replaces the rows; a null or empty one leaves the current rows
		// shown, so 3 rows stay when a load returns 0 items.
		if (datas != null && datas.size() > 0) {
			data.clear();
			for (ChatConversation sayhiBean : datas) {
				data.add(sayhiBean);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void onClickBack(View v) {
		super.onBackPressed();
	}
}
