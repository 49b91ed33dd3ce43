/*
 * Presenter for the follow list screen. The Activity it receives doubles as the IFavouriteView it
 * drives. initData shows the cached list or fetches one; onRefresh and onLoadMore set the
 * lastFocusTime cursor and record the request kind in type before asking FavouriteModel. The
 * model's replies arrive in mHandler, which dispatches on message code and on that shared type
 * field. Row follow buttons call back into addFriendList and deleteFriendList, whose replies
 * update one Person in place.
 */
package com.daldania.xunle.view.setting.friends;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belrevex.mobile.core.util.StringUtils;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.util.DateUtil;

import java.util.List;

public class FavouritePrenster extends AbstractPresenter implements FavButtonClickListener.FavOpration  {
    
    private IFavouriteView favouriteView;
    private FavouriteAdapter adapter;
    private Context mContext;
    private FavouriteModel favouriteModel;
    private List<Person> dataList;
    /**
     * Focus time of the last loaded person. An empty string makes the next fetch start from the
     * first page.
     */
    private String lastFocusTime = "";
    /**
     * List size before the latest load-more, used to scroll to the first newly appended row.
     */
    private int lastCount;
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOADMORE = 2;
    /**
     * Kind of the fetch whose reply is awaited. Only one value is kept, so a reply is handled
     * according to the most recent getData call.
     */
    private int type ;
    
    
    public FavouritePrenster(Activity mContext){
        // The Activity must implement IFavouriteView, or this cast throws ClassCastException.
        this.favouriteView = (IFavouriteView)mContext;
        this.mContext = mContext;
        // friendMediator is inherited from AbstractPresenter.
        this.favouriteModel = new FavouriteModel(friendMediator);
        favouriteView.setTitleTextView("关注");
        favouriteView.setListViewPullRefresh(true);
        favouriteView.setListViewPullLoadMore(true);
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the presenter.
     * Each reply first dismisses the progress dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            favouriteView.setMCProgressDissmiss();
            switch (msg.what) {
            case 1:
                if( type == TYPE_REFRESH){
                    dealRefresh(msg);
                }else if(type == TYPE_LOADMORE){
                    dealLoadMore(msg);
                }
                favouriteView.setListViewStopFresh();
                break;
            // On fetch failure during load-more, pull-to-load is switched back on so the user can
            // retry.
            case 0:
                if (type == TYPE_LOADMORE) {
                    favouriteView.stopLoadMore();
                    favouriteView.setListViewPullLoadMore(true);
                }
                favouriteView.setListViewStopFresh();
                break;
            case 2:
                // Code 2 is the follow or unfollow reply. arg1 is the row index into dataList, and
                // the person's focus number and status are copied from the FavBean.
                FavBean bean = (FavBean) msg.obj;
                //更新adapter对应的data
                int postion = msg.arg1;
                Person person = dataList.get(postion);
                person.setUploadCount(bean.getFocusNum());
                person.setFocusStatus(bean.getFocusStatus());
                dataList.set(postion, person);
                //刷新adapter
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            // A failed follow or unfollow changes nothing on screen.
            case 3:
                break;
            default:
                break;
            }
        }
    };
    
    
    /**
     * 处理加载更多请求返回的数据
     * @param msg
     */
    private void dealLoadMore(Message msg) {
        FavouriteBean favoriteBean = null;
        List<Person> loadList = null;
        String count = "";
        if (msg.obj != null) {
            favoriteBean = (FavouriteBean) msg.obj;
            loadList = favoriteBean.getDataList();
            count = favoriteBean.getFavCount();
        }
        // New rows are appended only when a non-empty list already exists. The cursor then moves
        // to the focus time of the last appended row.
        if (loadList != null && dataList != null && dataList.size() > 0) {
            dataList.addAll(loadList);
            lastFocusTime = dataList.get(dataList.size() - 1).getFocusTime();
        }
        favouriteView.stopLoadMore();
        // bindData builds a new adapter, so the list jumps back to the top.
        // setSelectPostion(lastCount) then scrolls to the first new row; for example, with 20 rows
        // before and 20 appended, row 20 is selected.
        bindData(count);
        favouriteView.setSelectPostion(lastCount);
        initLoadMoreEnable(loadList);
        lastCount = dataList.size();
        
    }
    
    /**
     * 处理刷新请求
     * @param msg
     */
    private void dealRefresh(Message msg){
        FavouriteBean favouriteBean = null;
        String count = "";
        if (msg.obj != null) {
            favouriteBean = (FavouriteBean) msg.obj;
            // The old list is emptied before the reference is replaced with the list from the
            // reply.
            if (dataList != null)
                dataList.clear();
            dataList = favouriteBean.getDataList();
            count = favouriteBean.getFavCount();
        }
        bindData(count);
        favouriteView.setListViewStopFresh();
        favouriteView.setListViewPullRefresh(true);
        lastCount = dataList != null ? dataList.size() : 0;
        initLoadMoreEnable(dataList);
        
        
    }
    
    /**
     * 初始化是否打开上滑加载的功能
     * @param arrayList
     */
    private void initLoadMoreEnable(List<Person> arrayList) {
        // A page of 20 or more keeps pull-to-load on, and 13 rows turn it off; this matches the
        // page size of 20 used by the model. A null or empty list leaves the setting unchanged.
        if (arrayList != null && arrayList.size() > 0) {
            if (arrayList.size() < 20) {
                favouriteView.setListViewPullLoadMore(false);
            } else {
                favouriteView.setListViewPullLoadMore(true);
            }
        }
    }

    public void onRefresh() {
        lastFocusTime = "";
        // The shown time is when the current user's follow list was last refreshed, read before
        // the new request is made.
        String format = DateUtil.formatTimeAgoOrDate(favouriteModel.getRelationRefreshtime(userMediator.getUserId()));
        favouriteView.setRefreshTime(format);
        getData(TYPE_REFRESH);
        // Pull-to-refresh stays off until the reply; dealRefresh turns it back on.
        favouriteView.setListViewPullRefresh(false);
    }

    public void onLoadMore() {
        if (dataList != null && dataList.size() > 0) {
            lastFocusTime = dataList.get(dataList.size() - 1).getFocusTime();
        }
        getData(TYPE_LOADMORE);
        // Stays off until the reply; initLoadMoreEnable or the failure branch turns it back on.
        favouriteView.setListViewPullLoadMore(false);
    }

    public void initData() {
        FavouriteBean favouriteBean = favouriteModel.getFavouriteListFromCache(userMediator.getUserId());
        String count = "";
        if (favouriteBean != null) {
            dataList = favouriteBean.getDataList();
            count = favouriteBean.getFavCount();
        } 
        // With a cached list, it is shown at once and the list starts a refresh. Without one, a
        // progress dialog shows until the handler dismisses it.
        if (dataList != null) {
            bindData(count);
            favouriteView.setListViewStartRefresh();
        }else{
            favouriteView.setMCProgressShow();
            getData(TYPE_REFRESH);
        }
    }
    
    private void getData(int type){
        // type must be set before the request, because the reply is dispatched on it.
        this.type = type;
        favouriteModel.getRelationListFromService(userMediator.getUserId(),mHandler,lastFocusTime);
    }
    
    private void bindData(String count){
        // An empty or null list binds nothing, and any previous adapter stays on screen. The count
        // label is only set when count is not blank.
        if (dataList == null || dataList.size() == 0) 
            return;
        if (StringUtils.isNotBlank(count))
        favouriteView.setCountTextView(count + "位关注");
        // The presenter is passed as the FavOpration, so the adapter's follow buttons call
        // addFriendList and deleteFriendList.
        adapter = new FavouriteAdapter(mContext,dataList, this);
        favouriteView.setListView(adapter);
    }


    @Override
    public void addFriendList(String other_uid,int postion) {
        String uid = userMediator.getUserId();
        // The current user's id goes first, and the row position comes back in arg1 of the reply.
        favouriteModel.addRelation(uid, other_uid, mHandler,postion);
    }
    @Override
    public void deleteFriendList(String other_uid,int postion) {
        String uid = userMediator.getUserId();
        favouriteModel.delRelation(uid, other_uid, mHandler,postion);
    }
}
