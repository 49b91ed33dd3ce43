/*
 * Drives the followed-groups screen. It shows cached groups first, then loads from the server in
 * pages of 20, and applies follow and unfollow results to the rows. Server calls go through
 * FavouriteGroupModel, and their results come back as Messages to mHandler. The type field, set by
 * the latest getData call, sends a what-1 result to dealRefresh or dealLoadMore. dataList is
 * shared with the adapter, which calls back through FavOpration.
 */
package com.daldania.xunle.view.setting.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belrevex.mobile.core.util.StringUtils;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.view.group.GroupProfileActivity;

import java.util.Date;
import java.util.List;

/**
 * 描述: 我的fav 群组
 */
public class FavouriteGroupPrenster extends AbstractPresenter implements
		FavouriteGroupAdapter.FavOpration {

	private Context mContext;
	
	private IFavouriteGroupView favouriteGroupView;

	private static final int TYPE_REFRESH = 1;
	private static final int TYPE_LOADMORE = 2;
	
	private FavouriteGroupModel favouriteGroupModel;
	private List<GroupInfo> dataList;
	private int type;
	/**
	 * The paging cursor sent to the server: empty for a refresh, otherwise taken from the last
	 * loaded row.
	 */
	private String focusTime;
	
	public FavouriteGroupPrenster(Activity activity){
		this.favouriteGroupView = (IFavouriteGroupView)activity;
		this.mContext = activity;
		this.favouriteGroupModel = new FavouriteGroupModel(groupMediator);
		//初始化页面信息
		favouriteGroupView.setTitleTextView("关注的群组");
		favouriteGroupView.setListViewPullRefresh(true);
		favouriteGroupView.setListViewPullLoadMore(true);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every result, success or failure, closes the progress dialog first.
			favouriteGroupView.setMCProgressDissmiss();
			switch (msg.what) {
			//返回关系列表成功处理
			case 1:
				if (type == TYPE_REFRESH) {
					dealRefresh(msg);
				} else if (type == TYPE_LOADMORE) {
					dealLoadMore(msg);
				}
				break;
			// 增加关注操作成功
			case 2:
				oprationFav(msg);
				break;
			// 删除关注操作成功
			case 3:
				oprationFav(msg);
				break;
			//请求失败了
			case 4:
				// A failure turns back on whichever pull the failed request had switched off,
				// chosen by type.
				if (type == TYPE_LOADMORE) {
					favouriteGroupView.stopLoadMore();
					favouriteGroupView.setListViewPullLoadMore(true);
				} else {
					favouriteGroupView.setListViewPullRefresh(true);
				}
				break;

			}
			
			// List results and failures both end the refresh state; follow results leave it alone.
			switch (msg.what) {
			case 1:
			case 4:
				favouriteGroupView.setListViewStopFresh();
				break;
			}
		}
	};
	
	/**
	 * 首次加载初始化
	 */
	public void initData(){
		String userId = userMediator.getUserId();
		FavouriteGroupBean dataBean = favouriteGroupModel.getFavGroupListFromCache(userId);
		String count = "";
		if(dataBean != null){
			dataList = dataBean.getDataList();
			count = dataBean.getCount();
		}
		//判断是否进行刷新操作
		if(dataList != null){
			// Cached rows are shown at once with a refresh started on top. With nothing cached,
			// the progress dialog is shown and the first page is fetched directly.
			bindData(count);
			favouriteGroupView.setListViewStartRefresh();
		}else{
			favouriteGroupView.setMCProgressShow();
			getData(TYPE_REFRESH);
		}
	}
	
	/**
	 * 描述:从服务端获取数据
	 * @param type 刷新或加载更多
	 */
	public void getData( final int type){
		this.type = type;
		
		String userId = userMediator.getUserId();
		favouriteGroupModel.getFavGroupListFromService(userId, focusTime, mHandler);
	}

	/**
	 * 描述:刷新操作
	 */
	public void onRefresh() {
		focusTime = "";
		//获取刷新时间
		String userId = userMediator.getUserId();
		Date date = favouriteGroupModel.getRelationRefreshtime(userId);
		favouriteGroupView.setRefreshTime(DateUtil.formatTimeAgoOrDate(date));
		//获取服务端刷新数据
		getData(TYPE_REFRESH);
		// Pull-to-refresh stays off until dealRefresh or a failure message turns it back on.
		favouriteGroupView.setListViewPullRefresh(false);
	}
	
	/**
	 * 描述:加载更多操作
	 */
	public void onLoadMore() {
		if(dataList != null && dataList.size() > 0){
			focusTime = dataList.get(dataList.size() -1 ).getOwnerName();
		}
		getData(TYPE_LOADMORE);
		//在请求加载更多的时候禁用上啦加载更多
		favouriteGroupView.setListViewPullLoadMore(false);
	}
	
	/**
	 *  描述:处理刷新成功消息
	 */
	private void dealRefresh(Message msg) {
		FavouriteGroupBean respBean = (FavouriteGroupBean)msg.obj;
		String count = "";
		if (respBean != null) {
			if (dataList != null) {
				// The old list is cleared before it is replaced. A null response keeps the current
				// list and rebinds it without a count.
				dataList.clear();
			}
			dataList = respBean.getDataList();
			count = respBean.getCount();
		}
		bindData(count);
		//刷新操作完成后启动下拉刷新功能
		favouriteGroupView.setListViewPullRefresh(true);
		favouriteGroupView.setListViewStopFresh();
		initLoadMoreEnable(dataList);
	}
	
	/**
	 * 描述：处理加载更多消息
	 */
	private void dealLoadMore(Message msg) {
		List<GroupInfo> dataList = null;
		FavouriteGroupBean respBean = (FavouriteGroupBean)msg.obj;
		String count = "";
		if (respBean != null) {
			dataList = respBean.getDataList();
			count = respBean.getCount();
		}
		// The new page is appended only when rows are already loaded.
		if (dataList != null && this.dataList != null && this.dataList.size() > 0) {
			this.dataList.addAll(dataList);
			//请求的时间还是本地缓存最后时间，因为本地缓存添加了新的数据
			focusTime = this.dataList.get(this.dataList.size() -1 ).getOwnerName();
		}
		bindData(count);
		favouriteGroupView.stopLoadMore();
		// Only the page just received decides further loading: 20 rows keep load-more on, while 13
		// rows turn it off.
		initLoadMoreEnable(dataList);
	}
	
	//设置是否允许加载更多
	private void initLoadMoreEnable(List<GroupInfo> rList){
		// A null or empty page leaves the load-more setting as it is.
		if(rList != null && rList.size() > 0){
			if(rList.size() < 20){
				favouriteGroupView.setListViewPullLoadMore(false);
			}else{
				favouriteGroupView.setListViewPullLoadMore(true);
			}
		}
	}

	/**
	 * 描述:刷新页面及计数
	 * @param count
	 */
	private void bindData(String count) {
		// A null list leaves the current adapter and count header untouched.
		if(dataList == null){
			return;
		}
		if(StringUtils.isNotBlank(count)){
			favouriteGroupView.setCountTextView(new StringBuilder(count).append("个关注").toString());
		}
		// A new adapter is built on every bind, wrapping the same dataList reference.
		favouriteGroupAdapter = new FavouriteGroupAdapter(mContext,dataList , this);
		favouriteGroupView.setListView(favouriteGroupAdapter);
	}
	
	private void oprationFav(Message msg){
		// obj is the int returned by focusGroup or cancelFocusGroup, and it becomes the group's
		// new score, which the adapter turns into the follow or cancel-follow icon. arg1 is the
		// row position from the click.
		int state = (Integer) msg.obj;
		int postion = msg.arg1;
		//修改对应item的状态
		GroupInfo ginfo = dataList.get(postion);
		ginfo.setScore(state);
		dataList.set(postion, ginfo);
		if(favouriteGroupAdapter != null){
			favouriteGroupAdapter.notifyDataSetChanged();
		}
	}
	
	private FavouriteGroupAdapter favouriteGroupAdapter;
	
	@Override
	public void addGroupFav(String uid,int num) {
		String userId = userMediator.getUserId();
		favouriteGroupModel.addFavGroup(userId, uid, mHandler,num);
	}

	@Override
	public void deleteGroupFav(String uid,int num) {
		//更新到服务端
		String userId = userMediator.getUserId();
		// num travels through the model into Message.arg1 so that oprationFav can find the row
		// again.
		favouriteGroupModel.deleteFavGroup(userId, uid, mHandler,num);
	}
	
	public void onItemClick(String groupID){
		Intent intent = new Intent(this.mContext, GroupProfileActivity.class);
		intent.putExtra("GROUP_UID",groupID);
		mContext.startActivity(intent);
	}

	
}
