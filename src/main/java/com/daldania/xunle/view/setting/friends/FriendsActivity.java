/*
 * Friends list screen that implements IFriendsView so FriendsPrenster can drive it. Its view
 * methods mostly forward to the ExtendedListView and the title TextView, and the index-related
 * methods and setCountTextView do nothing. Pull-to-refresh, an activity result with request code 1
 * and RESULT_OK, and three group broadcasts all lead to friendsPrenster.onRefresh. Load-more is
 * turned off at setup and onLoadMore is empty. A row tap hands the row's FriendsGroupInfo to the
 * presenter.
 */
package com.daldania.xunle.view.setting.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

public class FriendsActivity extends AbstractActivity implements AdapterView.OnItemClickListener,
        IFriendsView,ExtendedListView.IXListViewListener{

    public static final String RELATION_KEY = "RELATION_KEY";
    public static final int RELATION_FAV = 1; // 关注
    public static final int RELATION_FRIENDS = 2; // 好友
    private FriendsPrenster friendsPrenster;
    private ExtendedListView listview;
    private TextView titleTextView ;
    private TextView rightTextView;
    private CustormBroad custormBroad;
    private static final String TAG = FriendsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_activity);
        initView();
        // initView runs first, so the list and title fields exist before the presenter calls any
        // IFriendsView method.
        friendsPrenster = new FriendsPrenster(FriendsActivity.this);
        friendsPrenster.initData();
        registerBroadCast();

    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
        rightTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
        // The right-hand title text is hidden on this screen.
        rightTextView.setVisibility(View.GONE);
        listview = (ExtendedListView) findViewById(R.id.listview);
        
        listview.setXListViewListener(this);
        listview.setPullRefreshEnable(true);
        // Load-more starts disabled, and onLoadMore does nothing.
        listview.setPullLoadEnable(false);
        listview.setOnItemClickListener(this);
    }
    
    @Override
    public void onRefresh() {
        friendsPrenster.onRefresh();
    }
    
    @Override
    public void onLoadMore() {
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void setTitleTextView(String title) {
        titleTextView.setText(title);
    }
    
    @Override
    public void setCountTextView(String title) {
    }
    
    @Override
    public void setListView(BaseAdapter adapter) {
        listview.setAdapter(adapter);
    }

    @Override
    public void setIndexTextView(String indexChar) {
        
    }

    @Override
    public void setIndexTextViewVisible() {
        
    }

    @Override
    public void setIndexTextViewGone() {
        
    }


    @Override
    public void setLinearLayoutIndex(String[] str,
            IndexLinearLayout.IndexSelectListener indexSelectListener) {
        
    }

    @Override
    public void setRefreshTime(String time) {
        listview.setRefreshTime(time);
    }

    @Override
    public void setMCProgressShow() {
        // Shows a progress dialog with the loading string, and setMCProgressDissmiss closes it.
        ProgressDialogHelper.showProgress(getResources().getString(R.string.loading),this);
       
    }

    @Override
    public void setMCProgressDissmiss() {
        ProgressDialogHelper.dismissProgress();
    }

    @Override
    public void setListViewStopFresh() {
        listview.stopRefresh();
    }
    
    
    @Override
    public void stopLoadMore() {
        listview.stopLoadMore();
    }

    @Override
    public void setSelectPostion(int selectPostion) {
        listview.setSelection(selectPostion);
    }

    @Override
    public void setListViewSelectionFromTop(int selectPostion, int offset) {
        listview.setSelectionFromTop(selectPostion, offset);
    }

    @Override
    public int getListViewHeaderCount() {
        return listview.getHeaderViewsCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position counts header rows and goes through the list's adapter. Each row item must
        // be a FriendsGroupInfo, or the cast throws.
        FriendsGroupInfo friendsGroupInfo = (FriendsGroupInfo) parent.getItemAtPosition(position);
        friendsPrenster.onItemClick(friendsGroupInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered after super.onDestroy.
        unRegisterBroadCast();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 returning RESULT_OK reloads the list.
        if(requestCode == 1 && resultCode == RESULT_OK){
            friendsPrenster.onRefresh();
        }
    }
    
    private void registerBroadCast() {
        // The receiver object is created once and reused.
        if (custormBroad == null) {
            custormBroad = new CustormBroad();
        }
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.daldania.xunle.ACTION_DISMISS_GROUP");
        iFilter.addAction("com.daldania.xunle.ACTION_QUITE_GROUP");
        iFilter.addAction("com.daldania.xunle.ACTION_CREATE_GROUP");
        registerReceiver(custormBroad, iFilter);
    }
    
    private void unRegisterBroadCast() {
        if (custormBroad != null) {
            unregisterReceiver(custormBroad);
        }
    }
    
    class CustormBroad extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                // Any of the three group actions (dismiss, quit or create) reloads the list
                // through the presenter.
                if (action.equals("com.daldania.xunle.ACTION_DISMISS_GROUP") ||
                        action.equals("com.daldania.xunle.ACTION_QUITE_GROUP")||
                        action.equals("com.daldania.xunle.ACTION_CREATE_GROUP")) {
                    friendsPrenster.onRefresh();
                }
            }
        }
    }

    @Override
    public void setListViewPullRefresh(boolean enable) {
        listview.setPullRefreshEnable(enable);
    }

    @Override
    public void setListViewPullLoadMore(boolean enable) {
        listview.setPullLoadEnable(enable);
    }

    @Override
    public void setListViewStartRefresh() {
        // Starts a refresh on the list itself, as when the user pulls down.
        listview.startRefresh(true);
         
    }

  
}
