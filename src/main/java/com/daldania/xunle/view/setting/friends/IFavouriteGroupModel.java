/*
 * Contract for loading favourite groups from cache or service and for adding or removing one, with
 * service results reported through the Handler passed in.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Handler;

import java.util.Date;

public interface IFavouriteGroupModel {

	/**
	 * Message what codes sent to that Handler; FAV_GROUP_ERROR is the single error code.
	 */
	public final static int GET_FAV_GROUP_SUCCESS = 1;
	public final static int ADD_FAV_GROUP_SUCCESS = 2;
	public final static int DEL_FAV_GROUP_SUCCESS = 3;
	public final static int FAV_GROUP_ERROR = 4;

	// 获取缓存中最新的群集合
	public FavouriteGroupBean getFavGroupListFromCache(String uid);
	public void getFavGroupListFromService(String uid, String lastone_time, Handler mHandler);
	/**
     * 获取刷新时间
     */
    public Date getRelationRefreshtime(String uid);
	public void addFavGroup(String favToUid, String uid, Handler mHanlder, int position);
	public void deleteFavGroup(String favToUid, String uid, Handler mHanlder, int position);

	public final static int pageCapacity = 20; //每次最大加载数据量
}
