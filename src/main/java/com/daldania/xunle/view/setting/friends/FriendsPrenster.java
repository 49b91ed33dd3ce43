/*
 * Drives the friends screen: it loads the list from cache or the friend model, keeps it in
 * dataList, and pushes it to an IFriendsView by building a new FriendsAdapter and an index bar.
 * initData shows cached data and starts a refresh, or shows a progress dialog and fetches when
 * nothing is cached. getData records in the type field whether the request is a refresh or a
 * load-more and passes mHandler to the model. Replies arrive on mHandler, which reads type to
 * choose dealRefresh or dealLoadMore. Load-more pages are chained by lastone_time, the
 * group_createTime of the last entry.
 */
package com.daldania.xunle.view.setting.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.daldania.xunle.R;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.group.GroupCreateActivity;
import com.daldania.xunle.view.group.GroupProfileActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FriendsPrenster extends AbstractPresenter implements
        FavButtonClickListener.FavOpration, IndexLinearLayout.IndexSelectListener {

    /**
     * Request code used when onClickRightButton starts GroupCreateActivity for a result.
     */
    public final static int REQUEST_CREATE = 1;
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOADMORE = 2;

    private IFriendsView friendsView;
    private IFriendModel friendsModel;

    private FriendsAdapter adapter; // 数据适配器
    private List<FriendsGroupInfo> dataList; // 数据源
    /**
     * Maps each index string to a list position; built in bindData and read by selected.
     */
    private Map<String, Integer> selector;

    /**
     * Cursor sent with load-more requests; it is set to the group_createTime of the last list
     * entry after each refresh or appended page, and a refresh resets it to empty when the list
     * comes back empty.
     */
    private String lastone_time = "";
    /**
     * Size of dataList before the latest load-more, used to scroll the view to the first newly
     * appended entry.
     */
    private int lastCount = 0;

    /**
     * Kind of the most recent getData call; only one is kept, so mHandler treats any reply as
     * belonging to the last request issued.
     */
    private int type; // 数据操作类型
    private Context mContext;

    private String createGroupError; // 创建群错误信息
    private int friendsCount; // 好友数量
	private Handler mHandler = new Handler() {

        // Every reply first dismisses the progress dialog, whatever message it carries.
        public void handleMessage(Message msg) {
            friendsView.setMCProgressDissmiss();
            switch (msg.what) {
                case IRelationModel.MSG_GETLIST_SUCCESS:

                    if(type == TYPE_REFRESH){
                        dealRefresh(msg);
                    }else if(type == TYPE_LOADMORE){
                        dealLoadMore(msg);
                    }
                    friendsView.setListViewStopFresh();
                    friendsView.setListViewPullRefresh(true);
                    break;
                case IRelationModel.MSG_GETLIST_ERROR:
                    // A failed load-more stops the footer and enables it again so the user can
                    // retry; a failed refresh only ends the pull-to-refresh state.
                    if (type == TYPE_LOADMORE) {
                        friendsView.stopLoadMore();
                        friendsView.setListViewPullLoadMore(true);
                    }
                    friendsView.setListViewStopFresh();
                    friendsView.setListViewPullRefresh(true);
                    break;
                case IRelationModel.MSG_OPRATION_SUCCESS:
                    // arg1 holds the list position given to addFriendList or deleteFriendList, and
                    // obj a FavBean whose focus number and status are copied into that entry's
                    // Person.
                    FavBean fb = (FavBean) msg.obj;
                    int pos = msg.arg1;
                    FriendsGroupInfo fi = dataList.get(pos);
                    Person p = fi.getPerson();
                    p.setFocusNum(fb.getFocusNum());
                    p.setFocusStatus(fb.getFocusStatus());
                    dataList.set(pos, fi);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    public FriendsPrenster(Activity viewRoot) {
        friendsView = (IFriendsView) viewRoot;
        mContext = viewRoot;
        friendsModel = new FriendModel(friendMediator);

        friendsView.setTitleTextView("好友");
        // Refresh is enabled from the start, but load-more stays off until initLoadMoreEnable sees
        // a full page.
        friendsView.setListViewPullRefresh(true);
        friendsView.setListViewPullLoadMore(false);
    }

    public void onRefresh() {
        // The last refresh time is shown before the request goes out; pull-to-refresh is then
        // disabled until mHandler enables it again on success or error.
        Date time = friendsModel.getRelationRefreshtime(userMediator.getUserId());
        friendsView.setRefreshTime(DateUtil.formatTimeAgoOrDate(time));
        getData(TYPE_REFRESH);
        friendsView.setListViewPullRefresh(false);
    }

    public void onLoadMore() {
        // Only fills an empty cursor from the last entry, so a cursor already set by dealRefresh
        // or dealLoadMore is kept.
        if (!StringUtil.isNotEmpty(lastone_time) && dataList != null && dataList.size() > 0) {
            lastone_time = dataList.get(dataList.size() - 1).getGroup_createTime();
        }
        getData(TYPE_LOADMORE);
        friendsView.setListViewPullLoadMore(false);
    }

    public void initData() {
        // Cached data, if present, is shown at once and a refresh is started through the view;
        // with no cached list the progress dialog is shown and a refresh request is sent directly.
        FriendsBean friendBean = friendsModel.getFriendListWithGroupFromCache(userMediator.getUserId());
        if (friendBean != null) {
            dataList = friendBean.getDataList();
            friendsCount = friendBean.getFriendsCount();
            createGroupError = friendBean.getCreateGroupError();
        }
        if (dataList != null) {
            bindData();
            friendsView.setListViewStartRefresh();
        } else {
            friendsView.setMCProgressShow();
            getData(TYPE_REFRESH);
        }
    }

    private void getData(int type) {
        this.type = type;
        // A refresh always sends an empty cursor so the service returns the first page; a
        // load-more sends lastone_time.
        friendsModel.getRelationListFromService(userMediator.getUserId(), mHandler,
                type == TYPE_REFRESH ? "" : lastone_time);
    }

    private void dealRefresh(Message msg) {
        FriendsBean friendsBean = (FriendsBean) msg.obj;
        // A null bean keeps the old list and fields, and bindData still runs on them.
        if (friendsBean != null) {
            if (dataList != null)
                dataList.clear();
            dataList = friendsBean.getDataList();
            friendsCount = friendsBean.getFriendsCount();
            createGroupError = friendsBean.getCreateGroupError();
            lastone_time = (dataList != null && dataList.size() > 0)
                    ? dataList.get(dataList.size() - 1).getGroup_createTime() : "";
        }
        bindData();
        friendsView.setListViewStopFresh();
        friendsView.setListViewPullRefresh(true);

        // lastCount becomes the refreshed size, and initLoadMoreEnable decides from the refreshed
        // list whether another page may exist.
        lastCount = dataList != null ? dataList.size() : 0;
        initLoadMoreEnable(dataList);
    }

    private void dealLoadMore(Message msg) {
        FriendsBean friendBean = (FriendsBean) msg.obj;
        List<FriendsGroupInfo> temp = null;
        if (friendBean != null) {
            temp = friendBean.getDataList();
        }
        // A page is appended only when the current list is non-empty; otherwise the reply is
        // dropped but the view is still rebound.
        if (temp != null && dataList != null && dataList.size() > 0) {
            dataList.addAll(temp);
            lastone_time = dataList.get(dataList.size() - 1).getGroup_createTime(); 
        }

        friendsView.stopLoadMore();
        bindData();
        // Scrolls to lastCount, the first position after the old entries, before lastCount moves
        // to the new size.
        friendsView.setSelectPostion(lastCount);
        this.initLoadMoreEnable(temp);
        lastCount = dataList.size();
    }

    /**
     * Decides from one page whether more may follow, with pageCapacity 20: 15 items disable
     * load-more, 20 enable it, and a null or empty list leaves the current setting unchanged.
     */
    private void initLoadMoreEnable(List<FriendsGroupInfo> list) {
        if (list != null) {
            if (list.size() > 0) { 
                if (list.size() < IRelationModel.pageCapacity) {
                    friendsView.setListViewPullLoadMore(false);
                } else {
                    friendsView.setListViewPullLoadMore(true);
                }
            }
        }
    }

    /**
     * Rebuilds the screen from dataList: it moves every dataType 0 entry out, asks RelationUtils
     * for their index strings, sorted order, index positions and separated list, appends that list
     * after the remaining entries and builds a fresh FriendsAdapter. An empty or null list returns
     * early without touching the count text or the adapter.
     */
    private void bindData() {
        if (dataList == null || dataList.size() == 0)
            return;
        friendsView.setCountTextView(friendsCount + "" + "位好友");
        List<FriendsGroupInfo> managerGroupInfoList = new ArrayList<FriendsGroupInfo>();
        for(FriendsGroupInfo info: dataList){
            if(info.getDataType() == 0){
                managerGroupInfoList.add(info);
            }
        }
        dataList.removeAll(managerGroupInfoList);  // 从所有联系人中移除所有好友信息
        String[] likes = RelationUtils.listRemoveFriendsLike(managerGroupInfoList);
        
        List<FriendsGroupInfo> temp = null;

        // When likes is null, selector keeps its previous value and dataList is left holding only
        // the entries whose dataType is not 0.
        if (likes != null) {
            List<FriendsGroupInfo> sortList = RelationUtils.listFriendsSort(managerGroupInfoList);
            selector = RelationUtils.getIndexFriendsPostion(likes, sortList);
            temp = RelationUtils.separateList(sortList);
        }

        if (dataList != null) {
            if (temp != null) dataList.addAll(temp);  
            adapter = new FriendsAdapter(mContext, dataList, this);
            friendsView.setListView(adapter);
            friendsView.setLinearLayoutIndex(likes, this);
        }
    }

    @Override
    public void selected(int position, String index) {
        // Jumps to the first entry for the touched index, shifted by the header count, so position
        // 5 with one header selects row 6, then shows the index string; an index with no entry in
        // selector does nothing.
        if (selector.containsKey(index)) {
            int pos = selector.get(index);
            int num = friendsView.getListViewHeaderCount();
            if (num > 0) {
                friendsView.setListViewSelectionFromTop(pos + num, 0);
            } else {
                friendsView.setListViewSelectionFromTop(pos, 0);
            }
            friendsView.setIndexTextViewVisible();
            friendsView.setIndexTextView(index);
        }
    }

    @Override
    public void selectEnd() {
        // Hides the index text once the index selection ends.
        friendsView.setIndexTextViewGone();
    }

    @Override
    public void addFriendList(String uid, int position) {
        // The position travels with the request and comes back in arg1 of MSG_OPRATION_SUCCESS so
        // mHandler can update the matching entry.
        friendsModel.addRelation(userMediator.getUserId(), uid, mHandler, position);
    }

    @Override
    public void deleteFriendList(String uid, int position) {
        friendsModel.delRelation(userMediator.getUserId(), uid, mHandler, position);
    }

    public void onClickRightButton() {
        User u = userMediator.getCurrentUser();
        if (u != null) {
            // A non-empty createGroupError from the last loaded bean is checked before VIP status;
            // non-VIP users get the group_create_dailog_tips text in OtherProfileDialog, and a
            // null current user does nothing.
            if (StringUtil.isNotEmpty(createGroupError)) { // 没有权限
                MyTipsDialog.showContentDialog(mContext, createGroupError);
            } else if (u.isVip()) {
                Intent it = new Intent(mContext, GroupCreateActivity.class);
                it.putExtra(GroupCreateActivity.KEY_FROM, GroupCreateActivity.FROM_CREATE);
                ((Activity) mContext).startActivityForResult(it, REQUEST_CREATE);
            } else {
                String string = mContext.getResources().getString(R.string.group_create_dailog_tips);
                Intent it = new Intent(mContext, OtherProfileDialog.class);
                it.putExtra("FROM_FLAG_KEY", 2);
                it.putExtra("CONTENT_KEY", string);
                mContext.startActivity(it);

            }
        }
    }

    public void onItemClick(FriendsGroupInfo f) {
        if (f != null) {
            // dataType 1 entries open GroupProfileActivity with the group id and status, dataType
            // 0 entries open the person's profile, and other values are ignored.
            if (f.getDataType() == 1) {
                Intent it = new Intent(mContext, GroupProfileActivity.class);
                it.putExtra("GROUP_UID", f.getGroup_id());
                it.putExtra("GROUP_STATUS", f.getGroup_status());
                mContext.startActivity(it);
            } else if (f.getDataType() == 0) {
                Intent it = new Intent(mContext, OtherProfileActivity.class);
                it.putExtra("o_uid", f.getPerson().getUid());
                mContext.startActivity(it);
            }    
        }
    }
}
