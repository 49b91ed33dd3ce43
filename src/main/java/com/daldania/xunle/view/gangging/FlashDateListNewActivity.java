/*
 * Shows a live feed of flash dates that keeps growing on its own. A daemon Timer ticks every two
 * seconds into myHandler. Each tick moves one row from the pending queue mDataList to the top of
 * the shown list mActionList, and starts a background REFRESH fetch whenever fewer than five rows
 * are queued. Each fetch runs on a GetActionThread and posts its result to GetActionHandler on the
 * main thread, which passes it to updateActionList. Pull-to-refresh and load-more use the same
 * fetch path. A filter-change broadcast clears both lists and refetches, and a publish broadcast
 * puts the new item straight at the top.
 */
package com.daldania.xunle.view.gangging;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.FlashDateInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlashDateListNewActivity extends AbstractActivity  implements ExtendedListView.IXListViewListener{

    /**
     * Held so the inner handlers, the receiver and the adapter get this activity as their Context.
     */
    private Context context = this;

    /** 状态变化的广播  **/
    public static final String FLASHDATE_STATUS_CHANGE = "FLASHDATE_STATUS_CHANGE" ;
    public static final String FLASHDATE_PUBLISH_SUCC = "FLASHDATE_PUBLISH_SUCC" ;

    /**
     * One receiver is registered twice: system-wide for FLASHDATE_STATUS_CHANGE and with
     * LocalBroadcastManager for FLASHDATE_PUBLISH_SUCC, and onDestroy unregisters both.
     */
    private MyBroadCastReceiver broadCastReceiver ;
    private SettingMediator mSettingMediator;
    private UserMediator mUserMediator;
    private ActionMediator mActionMediator;
    private MapLocMediator mMapLocMediator;
    /**
     * The adapter is built over this same list object, so rows added or removed here appear after
     * notifyDataSetChanged.
     */
    private List<FlashDateInfo> mActionList;  // 数据显示列表
    private ExtendedListView mActionListView;
    private PicUploader mPicUploader; // 头像上传
    private FlashDateListAdapter mActionListAdapter;

    /**
     * Filled by updateActionList on REFRESH and drained from its end, one row per timer tick; a
     * size below five makes the next tick start another fetch.
     */
    private List<FlashDateInfo> mDataList;      // 分段数据加载临时列表

    /**
     * REFRESH and LOADING_MORE serve both as the GetActionThread type and as Message.what for
     * GetActionHandler; the timer's code 1 goes to myHandler, a different Handler.
     */
    public static final int REFRESH = 1;
    public static final int LOADING_MORE = 2;
    public static final String INIT_OLDID = "0";

    /**
     * True from onRefresh until a result or an error reaches GetActionHandler; setSpecialEffect
     * checks it so it does not start a second refresh.
     */
    private boolean isRefesh = false ;
    private MyTimerTask mTimerTask = null;
    private Timer mTimer = null ;
    /** Counts filter changes; a fetch sent before the last one is not shown. */
    private volatile int filterRound;

    /**
     * Mediators must exist before initView builds PicUploader from them and before any fetch reads
     * settings, location or user id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_action_activity);
        initMediator();
        initView();
        initTimer();
        initActionList();
        registerBroadReceiver();
    }

    private void initTimer(){
        mTimerTask = new MyTimerTask();
        // Daemon timer with the first tick at once, then one every 2000 ms; the tick only posts to
        // myHandler, so list changes happen on the main thread.
        mTimer = new Timer(true);
        mTimer.schedule(mTimerTask, 0,  2000);
    }
    
    private void initMediator() {

        mSettingMediator =  (SettingMediator) mediatorManager.getMediator("SettingMediator");

        mUserMediator = (UserMediator) mediatorManager.getMediator("UserMediator");

        mActionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");

        mMapLocMediator =  (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
    }

    private void initView() {
        mActionListView = (ExtendedListView) findViewById(R.id.actionListView);
        // 设置ListView的监听
        mActionListView.setXListViewListener(this);
        mActionListView.setPullRefreshEnable(true);
        mActionListView.setPullLoadEnable(true);

        // 头像上传下载
        mPicUploader = new PicUploader(this, mUserMediator.getUserId(), PicUploader.ImageTpye.HEADIMAGE, mMapLocMediator.getLocation());
    }

    private void initActionList() {

        // 加载Action
        mActionListView.startRefresh(true);

    }

    /**
     * 特效按钮
     */
    public void setSpecialEffect(){

        if(mActionListView != null){
            if(mActionListView.getFirstVisiblePosition() != 0){
                mActionListView.setSelection(0);
            }else{
                if(!isRefesh){
                    mActionListView.startRefresh(true);
                }
            }
        }
    }

    /**
     * 根据获取的数据刷新UI
     */
    private void updateActionList(int msgId, List<FlashDateInfo> users) {

        isRefesh = false ;

        switch (msgId) {
            case REFRESH:

                // An empty shown list is replaced as well, so each refresh while nothing is shown
                // rebuilds the adapter over the newly returned rows.
                if((mActionList == null)||(mActionList.size()<1)){
                    mActionList = users;
                    mActionListAdapter = new FlashDateListAdapter(context, mUserMediator, mActionList, mActionListView);
                    mActionListView.setAdapter(mActionListAdapter);
                }

                if(mDataList == null){
                    mDataList = new ArrayList<FlashDateInfo>();
                }

                // Rows neither shown nor queued yet are queued here (send_time, the paging cursor,
                // tells rows apart); myHandler drains the queue one item per tick.
                for (FlashDateInfo info : users) {
                    if (!hasRow(mActionList, info) && !hasRow(mDataList, info)) {
                        mDataList.add(info);
                    }
                }


                mActionListView.stopRefresh();
                break;

            case LOADING_MORE:
                // Needs mActionList and the adapter to exist already; without them the page is
                // shown as a REFRESH.
                if (mActionList == null || mActionListAdapter == null) {
                    updateActionList(REFRESH, users);
                    break;
                }
                // Appended at the bottom, after the row whose extra GetActionThread sent as the
                // paging cursor.
                mActionList.addAll(users);
                mActionListAdapter.notifyDataSetChanged();
                mActionListView.stopLoadMore();
                break;

        }
    }

    /**
     * Linear scan comparing getExtra values with TextUtils.equals, so two null extras count as the
     * same row; an empty list gives false.
     */
    private static boolean hasRow(List<FlashDateInfo> rows, FlashDateInfo info) {
        for (FlashDateInfo row : rows) {
            if (TextUtils.equals(row.getExtra(), info.getExtra())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 注册广播
     */
    private void registerBroadReceiver(){
        broadCastReceiver = new MyBroadCastReceiver() ;
        IntentFilter filter = new IntentFilter();
        filter.addAction(FLASHDATE_STATUS_CHANGE) ;
        // System-wide registration, matching the sendOrderedBroadcast in
        // GangGingMainActivity.refresh.
        registerReceiver(broadCastReceiver, filter) ;
        IntentFilter publishFilter = new IntentFilter();
        publishFilter.addAction(FLASHDATE_PUBLISH_SUCC) ;
        // Local registration, matching the LocalBroadcastManager send in GangGingMainActivity
        // after a publish succeeds.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, publishFilter) ;
    }

    /**
     * 反注册
     */
    private void unRegisterBroadReceiver(){
        unregisterReceiver(broadCastReceiver) ;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver) ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after the first fetch result or a publish broadcast, hence the
        // null check.
        if (mActionListAdapter != null)
            mActionListAdapter.setAsynLoadMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadReceiver();
        // Cancelling the timer and emptying myHandler's queue keep ticks already posted from
        // touching the list or starting fetches after destruction.
        if (mTimer != null) {
            mTimer.cancel();
        }
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 头像上传返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPicUploader.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        isRefesh = true ;
        // Defaults 2 and 1 match those read in GetActionThread and in
        // GangGingMainActivity.initFlashDateGenderStatus, so the shown time belongs to the same
        // filter the fetch uses.
        int genderfilterValue = mSettingMediator.getIntSetting(PrefKeys.flashdateFilterGenderKey, 2);
        int locationfilterValue = mSettingMediator.getIntSetting(PrefKeys.flashdateFilterLocationKey, 1);

        Date date = mActionMediator.getActionGangTime(mUserMediator.getUserId(), genderfilterValue,locationfilterValue);
        mActionListView.setRefreshTime(DateUtil.formatTimeAgoOrDate(date));
        // Pull-refresh stays off until GetActionHandler turns it back on, so a second pull cannot
        // start while this fetch is running.
        mActionListView.setPullRefreshEnable(false);
        startGetActionList(REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Load-more stays off until GetActionHandler turns it back on after this page arrives or
        // fails.
        mActionListView.setPullLoadEnable(false);

        startGetActionList(LOADING_MORE);
    }


    private void startGetActionList(int msgId) {
        // Each call starts a new thread; besides pulls, the timer starts one on every tick while
        // fewer than five rows are queued.
        new GetActionThread(msgId).start();
    }

    private void refresh(){
        mActionListView.startRefresh(true);
    }


    /**
     * 调用刷新
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            // 1 is the only case myHandler handles.
            message.what = 1;
            myHandler.sendMessage(message);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    if(mDataList == null){
                        mDataList = new ArrayList<FlashDateInfo>();
                    }

                    // Refill threshold: with 10 rows queued, ticks see 10, 9, 8, 7, 6 and 5
                    // without fetching; the seventh tick sees 4 and starts a REFRESH, and so does
                    // every later tick while the queue stays under five.
                    if(mDataList.size() < 5){
                        startGetActionList(REFRESH);
                    }

                    if(mDataList.size() > 0){

                        if(mActionList == null){
                            mActionList = new ArrayList<FlashDateInfo>();
                        }


                        try{
                            // Taking from the end and inserting at position 0 leaves a drained
                            // page at the top in its fetched order, with its last row appearing
                            // first.
                            FlashDateInfo info = mDataList.get(mDataList.size()-1);
                            mDataList.remove(mDataList.size()-1);
                            mActionList.add(0,info);
                            mActionListAdapter.notifyDataSetChanged();

                            // Caps the shown list at 100 by dropping the bottom row after each
                            // insert.
                            if(mActionList.size() > 100){
                                mActionList.remove(mActionList.size()-1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取FlashDate列表
     */
    public class GetActionThread extends Thread {

        private int type ;

        public GetActionThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            Message message = new Message();
            message.what = type;
            // Captured before the network call, so a filter change during the call marks this
            // result as stale.
            message.arg2 = filterRound;
            try {

                LocationInfo locInfo = mMapLocMediator.getLocation();
                // Without a known location, 0 and 0 are sent as the coordinates.
                double latitude = 0 ;
                double longitude= 0 ;
                if(locInfo != null){
                    latitude = locInfo.getLatitude() ;
                    longitude = locInfo.getLongitude() ;
                }

                int genderfilterValue = mSettingMediator.getIntSetting(PrefKeys.flashdateFilterGenderKey, 2);
                int locationfilterValue = mSettingMediator.getIntSetting(PrefKeys.flashdateFilterLocationKey, 1);

                switch (type) {
                    case REFRESH:
                        message.obj = mActionMediator.listFlashDates(mUserMediator.getUserId(), String.valueOf(latitude), String.valueOf(longitude),locationfilterValue+"",genderfilterValue+"","");
                        break;

                    case LOADING_MORE:
                        // The cursor is the extra of the bottom shown row; it stays empty when
                        // nothing is shown yet.
                        String oldExtra = "";
                        if (mActionList != null && mActionList.size() > 0) {
                            FlashDateInfo last = mActionList.get(mActionList.size() - 1);
                            oldExtra = last.getExtra();
                        }
                        message.obj = mActionMediator.listFlashDates(mUserMediator.getUserId(), String.valueOf(latitude), String.valueOf(longitude),locationfilterValue+"",genderfilterValue+"",oldExtra);
                        break;
                }
                message.arg1 = 0;
            } catch (MCException e) {
                // Only MCException is caught here; its code in arg1 selects the error toast.
                message.arg1 = e.getErrorCode();
                e.printStackTrace();
            }
            GetActionHandler.sendMessage(message);
        }
    }

    /**
     * A result whose round no longer matches is dropped, but the block below still runs, so the
     * list view always leaves its refreshing or loading state. For example, a fetch started in
     * round 3 that returns after a filter change set round 4 shows nothing.
     */
    Handler GetActionHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.arg2 != filterRound) {
                // sent under the filter before the last change: its rows are not shown
            } else if (msg.arg1 == 0) {
                @SuppressWarnings("unchecked")
                List<FlashDateInfo> actions = (List<FlashDateInfo>) msg.obj;
                updateActionList(msg.what, actions);
            } else {
                isRefesh = false ;
                ToastUtils.showErrorToast(msg.arg1, context);
            }

            if (REFRESH == msg.what) {
                mActionListView.stopRefresh();
                mActionListView.setPullRefreshEnable(true);
            } else {
                mActionListView.stopLoadMore();
                mActionListView.setPullLoadEnable(true);
            }

            ProgressDialogHelper.dismissProgress();
        }
    };


    /**
     * 广播接收
     * Receive 从新获取数据
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(FLASHDATE_STATUS_CHANGE)){
                // Rows shown or queued under the old filter go; the refresh shows the new ones.
                mDataList = null;
                // Fetches already running carry the old value in arg2 and are discarded when they
                // return.
                filterRound++;
                if (mActionListAdapter != null) {
                    // The adapter and mActionList are always set together, so a non-null adapter
                    // means the list exists; clearing it also makes the next REFRESH result
                    // replace the list and adapter in updateActionList.
                    mActionList.clear();
                    mActionListAdapter.notifyDataSetChanged();
                }
                refresh() ;
            }else if(intent.getAction().equals(FLASHDATE_PUBLISH_SUCC)){
                Bundle bundle = intent.getExtras();
                // Reads the item GangGingMainActivity put under the key "obj".
                FlashDateInfo tempFlashDate = (FlashDateInfo) bundle.getSerializable("obj");

                if(mActionList == null){
                    mActionList = new ArrayList<FlashDateInfo>();
                }

                // Put at the top at once, without passing through the mDataList queue.
                mActionList.add(0,tempFlashDate);

                if(mActionListAdapter == null){
                    mActionListAdapter = new FlashDateListAdapter(context, mUserMediator, mActionList, mActionListView);
                    mActionListView.setAdapter(mActionListAdapter);
                }else{
                    mActionListAdapter.notifyDataSetChanged();
                }

            }

        }
    }
}
