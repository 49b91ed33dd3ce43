/*
 * Shows the received-greetings inbox: cached conversations from the chat mediator appear first,
 * then pages of 20 are fetched from the server on a background executor, saved through the
 * mediator and handed back to the main thread through mHandler. The fields begin and refreshType
 * are shared between the UI callbacks and the worker tasks: onRefresh resets begin to 0 and the
 * result replaces the list, while onLoadMore advances begin by 20 and the result is appended.
 * Tapping a row reports it received and then opens the chat; long-pressing offers deletion, which
 * reports it read and then refreshes the list. Each worker posts one message whose arg1 is 0 on
 * success or the error code on failure.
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
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.chat.ChatConversation;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.PushToggleActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatSayHiFromListActivity extends AbstractActivity implements
		ExtendedListView.IXListViewListener{
	private Context context = this;
	private ChatSayHiFromAdapter adapter;
	private ExtendedListView listView;
	private TextView titleTextView;
	/**
	 * Offset of the next page requested from the server: 0 for a refresh, then 20, 40 and so on as
	 * more pages load.
	 */
	private int begin;
	private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    /**
     * Records which kind of request ran last; the handler reads it to choose between replacing and
     * appending, and whether to roll back begin on failure.
     */
    private int refreshType = REFRESH;
    private static final int pageCapacity = 20;
    
	/**
	 * These are compared only with msg.what, never with refreshType, even though the numbers 1 and
	 * 2 overlap with REFRESH and LOADMORE.
	 */
	private static final int MSG_GET_RECEIVEBOX = 1;
	private static final int MSG_DEL_RECEIVEBOX = 2;
	private static final int MSG_REPLY_RECEIVEBOX = 3;

	private ChatMediator chatMediator;
	private UserMediator userMediator;

	/**
	 * The adapter holds this same list object, so it must be changed in place and never
	 * reassigned.
	 */
	private List<ChatConversation> sayhiList = new ArrayList<ChatConversation>();
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views; the workers send to it from the executor.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every result dismisses the progress dialog first, even for page loads that never
			// showed one.
			ProgressDialogHelper.dismissProgress();
			if(msg.arg1 != 0){
				ToastUtils.showErrorToast(msg.arg1, context);
				// A failed load-more gives its offset back: if begin went from 20 to 40 and the
				// request failed, it returns to 20, so the next load-more asks for 40 again.
				if (msg.what == MSG_GET_RECEIVEBOX && refreshType == LOADMORE) {
					begin -= pageCapacity;
				}
				listView.stopRefresh();				
				listView.stopLoadMore();
			}else{
				switch (msg.what) {
				case MSG_GET_RECEIVEBOX:
					// A refresh clears the list before adding the new page, so the first page
					// replaces cached and older rows; a load-more keeps them and appends.
					if (refreshType == REFRESH) {
						listView.stopRefresh();
						sayhiList.clear();
					} else if (refreshType == LOADMORE) {
						listView.stopLoadMore();
					}
					List<ChatConversation> list =(List<ChatConversation>) msg.obj;
					
					
					for (ChatConversation m : list) {
						sayhiList.add(m);
					}
					updateListview();
					break;
					
				case MSG_REPLY_RECEIVEBOX:
					ChatConversation reply = (ChatConversation) msg.obj;
					startChattingActivity(reply);
					break;

				case MSG_DEL_RECEIVEBOX:
					// After a deletion is reported, the whole list is refreshed rather than the
					// row being removed locally.
					listView.startRefresh(true);
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_sayhi_from_activity);
		initValues();
		initView();
		// Cached rows are shown before the network refresh starts, so the screen is filled while
		// it runs.
		initDataFromCache();
		
		listView.startRefresh(true);
		chatMediator.updateSession(userMediator.getUserId(), "receiveBox");
	}

	private void initDataFromCache() {
		List<ChatConversation> datas = chatMediator.loadHistoryMsgs(userMediator.getUserId());
		sayhiList.clear();
		if(datas != null){
			for (ChatConversation sayhiBean : datas) {
				sayhiList.add(sayhiBean);
			}
		}
		updateListview();
	}

	private void initView() {
		listView = (ExtendedListView) findViewById(R.id.chatsayhi_listview);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});

		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Rows whose item is null are ignored.
				if (parent.getItemAtPosition(position) != null) {
					ChatConversation conversation = (ChatConversation) parent.getItemAtPosition(position);
					ProgressDialogHelper.showProgress(
							getString(R.string.common_wait), context);
					// The tap does not open the chat directly: the task reports the item received
					// in the background, and the handler opens the chat only when that succeeds.
					AppUtils.getFramework().getExecutor()
							.submit(new DelReceiveBoxTask(conversation, MSG_REPLY_RECEIVEBOX));
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				final ChatConversation sayhiBean = (ChatConversation) parent.getItemAtPosition(position);
				new AlertDialog.Builder(context).setItems(
						new String[] { "删除" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ProgressDialogHelper.showProgress(
										getString(R.string.common_wait), context);
								// Deletion is reported off the main thread; on success the handler
								// starts a refresh, and on failure it shows an error toast.
								AppUtils.getFramework().getExecutor().submit(new DelReceiveBoxTask(sayhiBean, MSG_DEL_RECEIVEBOX));
							}
				}).create().show();
				return true;
			}
		});
	}
	
	/**
	 * Builds the chat partner from the conversation's sender and passes it under KEY_CHATUSER, as
	 * the adapter does.
	 */
	private void startChattingActivity(ChatConversation savehi){
		Intent intent = new Intent(context, ChattingActivity.class);
		ChatUserBean chatFriend = new ChatUserBean(savehi.getId(),savehi.getFromUid(), savehi.getNickname(), savehi.getAvatar(), savehi.getAuthStatus(),
				VIPLevel.fromValue(savehi.getVipLevel()), false);
		intent.putExtra("KEY_CHATUSER", chatFriend);
		context.startActivity(intent);
	}

	private void initValues() {
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at offset 0 and sets the list's refresh label from the
		// mediator's last message time.
		refreshType = REFRESH;
		begin = 0;
		Date datetime = chatMediator.getLastMsgTime(userMediator.getUserId());
		listView.setRefreshTime(DateUtil.formatTimeAgoOrDate(datetime));
		AppUtils.getFramework().getExecutor().submit(new SayHiListTask());
	}

	@Override
	public void onLoadMore() {
		refreshType =LOADMORE;
		// Advanced before the task is submitted; the task reads begin when it runs on the
		// executor.
		begin += pageCapacity;
		AppUtils.getFramework().getExecutor().submit(new SayHiListTask());
	}
	
	private class SayHiListTask implements Runnable {
        
        @Override
		public void run() {
        	Message msg = new Message();
            msg.what = MSG_GET_RECEIVEBOX;
        	try {
        		// Every item of the page is saved through the mediator before the list is posted,
        		// so an exception partway through sends only the error code and no rows.
        		List<ChatConversation> list = chatMediator.loadRemoteMsgs(userMediator.getUserId(), begin, pageCapacity);
				for (int i=0;i<list.size();i++) {
					ChatConversation sayhiBean = list.get(i);
					chatMediator.saveReceivedMsg(sayhiBean.getId(), sayhiBean.getFromUid(), sayhiBean.getAvatar(), 
							sayhiBean.getNickname(), sayhiBean.getAuthStatus(), sayhiBean.getTime(), sayhiBean.getType());
				}
                msg.obj = list;
                msg.arg1 = 0;
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getErrorCode();
            }
            // On failure msg.obj stays null; the handler reads it only when arg1 is 0.
            mHandler.sendMessage(msg);
        }
    }

	private void updateListview() {
		// The adapter is created on the first update only and wraps sayhiList; later updates only
		// notify it.
		if (this.adapter == null) {
			this.adapter = new ChatSayHiFromAdapter(context, sayhiList,listView);
			this.listView.setAdapter(adapter);
		} else {
			this.adapter.notifyDataSetChanged();
		}
	}

	public void onClickBack(View v) {
		super.onBackPressed();
	}
	
	public void OnPushConfigClick(View view) {
        Intent intent = new Intent(this, PushToggleActivity.class);
        startActivity(intent);
    }

	private class DelReceiveBoxTask implements Runnable {
		private ChatConversation sayHiBean;
		private int type;

		public DelReceiveBoxTask(ChatConversation sayHiBean, int type) {
			this.sayHiBean = sayHiBean;
			this.type = type;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = type;
			try {
				// The type chooses the server call: a reply reports the conversation received and
				// carries it as msg.obj for the chat screen, a delete reports it read along with
				// its type, and any other type makes no call and reports success.
				switch (type) {
				case MSG_REPLY_RECEIVEBOX:
					msg.obj = sayHiBean;
					chatMediator.reportReceived(sayHiBean.getFromUid(), sayHiBean.getToUid());
					break;

				case MSG_DEL_RECEIVEBOX:
					chatMediator.reportRead(sayHiBean.getFromUid(), sayHiBean.getToUid(), sayHiBean.getType());
					break;

				default:
					break;
				}
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getErrorCode();
			}
			mHandler.sendMessage(msg);
		}
	}
}
