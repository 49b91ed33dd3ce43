/*
 * Shows the user's system notices in a pull-to-refresh list that loads pages of 20 from
 * GroupMediator. It supports deleting a single notice and clearing them all. Network calls run off
 * the main thread, either on the app framework's executor or on plain threads, and post result
 * codes to mHandler. Because mHandler is created with the activity, it applies those results to
 * noticList and the adapter on the UI thread. The begin and refreshType fields are shared between
 * the pull callbacks and updateListview: onRefresh and onLoadMore set them before a fetch, and
 * updateListview reads refreshType when the result arrives to decide between replacing and
 * appending. Cached notices are shown first on creation, then a refresh is started.
 */
package com.daldania.xunle.view.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.group.GroupNotice;
import com.daldania.xunle.model.group.GroupNoticeInfo;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.Date;
import java.util.List;

public class NoticeMessageActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, MyTipsDialog.DeletGroupNoticeListener, ExtendedListView.IXListViewListener {
    /**
     * These are the message codes used with mHandler: SUCCESS/ERROR for page fetches,
     * CSUCCESS/CERROR for clearing all, DSUCCESS/DERROR for deleting one notice, and
     * REFRESHADAPTER to start a pull refresh.
     */
    public static final int SUCCESS = 10;
    public static final int CSUCCESS = 11;
    public static final int ERROR = 20;
    public static final int CERROR = 21;
    public static final int DSUCCESS = 30;
    public static final int DERROR = 31;
    public static final int RESUCCESS = 40;
    public static final int REERROR = 41;
    public static final int REFRESHADAPTER = 50;
    private TextView clearTextView;
    private ExtendedListView messageListView;
    private Context context = this;
    private List<GroupNotice> noticList;
    private NoticeMessageListAdapter adapter;
    private ChatMediator chatMediator;
    private UserMediator userMediator;
    private GroupMediator groupMediator;
    private GroupNoticeInfo groupInfo;
    /**
     * Offset of the page being fetched. onRefresh resets it to 0 and each onLoadMore adds 20, so
     * the load-mores after a refresh ask for offsets 20, 40 and so on.
     */
    private int begin;
    /**
     * Set by onRefresh or onLoadMore and read by updateListview when the result arrives, to decide
     * whether to replace or append.
     */
    private int refreshType = REFRESH;
    private static final int pageCapacity = 20;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private static final int REFRESHADPATERA = 3;

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and may
     * touch views and noticList.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // A null payload means the fetch returned no info; the spinners still stop so
                    // the list does not stay stuck loading.
                    if (msg.obj != null) {
                        updateListview((List<GroupNotice>) msg.obj);
                    }
                    messageListView.stopRefresh();
                    messageListView.stopLoadMore();
                    // Re-enables both pull directions, which onRefresh and onLoadMore switched off
                    // to prevent overlapping requests.
                    messageListView.setPullRefreshEnable(true);
                    messageListView.setPullLoadEnable(true);
                    break;
                case ERROR:
                    ToastUtils.showToast((String) msg.obj, NoticeMessageActivity.this);
                    messageListView.stopRefresh();
                    messageListView.stopLoadMore();
                    messageListView.setPullRefreshEnable(true);
                    messageListView.setPullLoadEnable(true);
                    break;
                case DSUCCESS:
                    if (msg.obj != null) {
                        // Removes the same GroupNotice object that the delete thread posted, so
                        // the row that was long-pressed is the one that goes.
                        noticList.remove(msg.obj);
                        // When the last notice is deleted, the screen treats it like a full clear.
                        if (noticList.size() <= 0) {
                            clearNotice();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case DERROR:
                    ToastUtils.showToast((String) msg.obj, NoticeMessageActivity.this);
                    break;
                case CSUCCESS:
                    if (noticList != null) {
                        noticList.clear();
                    }
                    clearNotice();
                    adapter.notifyDataSetChanged();
                    break;
                case CERROR:
                    ToastUtils.showToast((String) msg.obj, NoticeMessageActivity.this);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESHADAPTER:
                    messageListView.startRefresh(true);
                    break;
            }
        }

        // Resets the GROUP_NOTICE cache time for this user and saves an empty notice marked as
        // read, which is the stored state after clearing.
        private void clearNotice() {
            ListCacheStore localStore = groupMediator.getListCacheStore();
            if (localStore != null) {
                localStore.setCacheTime(userMediator.getUserId(), "GROUP_NOTICE", "", null);
            }
            GroupNotice groupNotice = new GroupNotice();
            groupNotice.setRead(true);
            chatMediator.saveGroupNotice(groupNotice);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_notice_activity);
        // Registers this activity as the delete listener of MyTipsDialog; the isSure callback does
        // nothing.
        new MyTipsDialog(context).setlistener(NoticeMessageActivity.this);
        // Mediators must be in place before getNoticeList and updateSession use them, so
        // initValues runs before the list is loaded.
        initValues();
        initView();
        getNoticeList();
        // Updates the systemBox session, the same id MessageActivity uses for the system entry,
        // when the screen opens.
        chatMediator.updateSession(userMediator.getUserId(), "systemBox");
    }

    private void getNoticeList() {
        GroupNoticeInfo noticeInfo = null;
        // A failed cache read is only printed, so the screen starts empty and relies on the
        // refresh below.
        try {
            noticeInfo = groupMediator.getCachedNoticeInfo(userMediator.getCurrentUser().getUserId());
        } catch (MCException e) {
            e.printStackTrace();
        }
        if (noticeInfo != null) {
            if (noticeInfo.getNotices() != null) {
                // The cache is shown while refreshType still holds its initial REFRESH, so this
                // builds the first adapter.
                updateListview(noticeInfo.getNotices());
            }
        }
        // Starts the list's pull refresh, which fetches fresh data after the cached copy is shown.
        messageListView.startRefresh(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        TextView centertextView = (TextView) findViewById(R.id.title_bar_centerTextview);
        centertextView.setText(R.string.message_system);
        centertextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                messageListView.setSelection(0);
            }
        });
        clearTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
        clearTextView.setOnClickListener(this);
        clearTextView.setText("清空");
        messageListView = (ExtendedListView) findViewById(R.id.message_listview);
        messageListView.setXListViewListener(this);
        messageListView.setPullRefreshEnable(true);// 刷新模式
        messageListView.setPullLoadEnable(true);// 上拉加载更多

        messageListView.setOnItemLongClickListener(this);

    }

    private void initValues() {
        chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        groupMediator = (GroupMediator) MediatorManager.getInstance().getMediator("GroupMediator");
    }

    /**
     * Runs on the executor: it fetches one page at the current begin offset and posts SUCCESS with
     * the notices, or ERROR with the exception message.
     */
    private class MessageNotice implements Runnable {
        private int type;

        public MessageNotice(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                // The REFRESH and LOADMORE branches make the same call; the difference lies only
                // in how updateListview merges the result, based on refreshType.
                case REFRESH:
                    try {
                        // groupInfo is a field written from this background thread, while the UI
                        // thread only ever sees the notices passed in the message.
                        groupInfo = groupMediator.fetchNoticeInfo(userMediator.getCurrentUser().getUserId(), begin, pageCapacity);
                        Message message = new Message();
                        message.what = SUCCESS;
                        if (groupInfo != null) {
                            message.obj = groupInfo.getNotices();
                        }
                        mHandler.sendMessage(message);
                    } catch (MCException e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(ERROR, e.getMessage()));
                    }
                    break;

                case LOADMORE:
                    try {
                        groupInfo = groupMediator.fetchNoticeInfo(userMediator.getCurrentUser().getUserId(), begin, pageCapacity);
                        Message message = new Message();
                        message.what = SUCCESS;
                        if (groupInfo != null) {
                            message.obj = groupInfo.getNotices();
                        }
                        mHandler.sendMessage(message);
                    } catch (MCException e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(ERROR, e.getMessage()));
                    }
                    break;
            }

        }

    }

    @Override
    public void onRefresh() {
        refreshType = REFRESH;
        // A refresh always restarts from the first page.
        begin = 0;

        Date date = chatMediator.getLastSendTime(userMediator.getUserId());
        // The header shows the last send time from ChatMediator, formatted relative to now or as a
        // date.
        messageListView.setRefreshTime(DateUtil.formatTimeAgoOrDate(date));
        // Pull refresh is disabled until the handler gets SUCCESS or ERROR, so only one refresh is
        // in flight.
        messageListView.setPullRefreshEnable(false);
        AppUtils.getFramework().getExecutor().submit(new MessageNotice(refreshType));
    }

    @Override
    public void onLoadMore() {
        refreshType = LOADMORE;
        // Uses the literal 20, which matches pageCapacity, to move the offset to the next page
        // before the fetch.
        begin = begin + 20;
        messageListView.setPullLoadEnable(false);
        AppUtils.getFramework().getExecutor().submit(new MessageNotice(refreshType));
    }

    private void updateListview(List<GroupNotice> localNols) {
        // A refresh, or the first data received, replaces the list and builds a new adapter around
        // it.
        if (refreshType == REFRESH || noticList == null) {
            noticList = localNols;
            adapter = new NoticeMessageListAdapter(context, noticList, messageListView);
            messageListView.setAdapter(adapter);
        } else if (refreshType == LOADMORE) {
            // A load-more page is appended only if it has items, so an empty or null page leaves
            // the list and adapter as they are.
            if (localNols != null && localNols.size() > 0) {
                noticList.addAll(localNols);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_rightTextview: {
                // Clearing is only attempted when there is something to clear. It runs on a new
                // thread that clears the server notices, updates the system box and then posts
                // CSUCCESS, or CERROR with the message.
                if (noticList != null && noticList.size() > 0) {

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                groupMediator.clearNotices(userMediator.getCurrentUser().getUserId());
                                chatMediator.updateSystemBox();
                                Message message = mHandler.obtainMessage();
                                message.what = CSUCCESS;
                                mHandler.sendMessage(message);
                            } catch (MCException e) {
                                e.printStackTrace();
                                mHandler.sendMessage(mHandler.obtainMessage(CERROR, e.getMessage()));
                            }
                        }
                    }).start();
                }

            }
            break;
        }
    }

    @Override
    public void isSure(boolean isDelet) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        DebugLog.logDebug("MC", "onItemLongClick");
        // The notice is captured before the dialog opens, so the thread below deletes and later
        // removes exactly this object.
        final GroupNotice info = (GroupNotice) arg0.getItemAtPosition(position);
        new AlertDialog.Builder(context)
                .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (info != null) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // The notice is identified to the server by its content
                                        // text, and on success it is posted back with DSUCCESS for
                                        // local removal.
                                        groupMediator.deleteNotice(userMediator.getCurrentUser().getUserId(), info.getContent());
                                        Message message = new Message();
                                        message.what = DSUCCESS;
                                        message.obj = info;
                                        mHandler.sendMessage(message);
                                    } catch (MCException e) {
                                        e.printStackTrace();
                                        mHandler.sendMessage(mHandler.obtainMessage(DERROR, e.getMessage()));
                                    }
                                }
                            }).start();

                        }
                    }
                })
                .create()
                .show();

        return false;
    }

}
