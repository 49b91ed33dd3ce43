/*
 * Base contract for relation models: fetch a list from the service with replies posted to a
 * Handler, read a list from cache, add or delete a relation for a list position, and read the last
 * refresh time.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Handler;

import com.daldania.xunle.model.Person;

import java.util.Date;
import java.util.List;

public interface IRelationModel {

    public void getRelationListFromService(String uid, Handler mHandler);

    public void getRelationListFromService(String uid, Handler mHandler, String lastone_time,
            int whatover);

    public List<Person> getRelationListFromCache(String uid);

    public void addRelation(String uid, String favToUid, Handler mHanlder, int position);

    public void delRelation(String uid, String delToUid, Handler mHanlder, int position);

    /**
     * 获取刷新时间
     */
    public Date getRelationRefreshtime(String uid);
    /**
     * Handler what codes; FriendsPrenster acts on GETLIST_SUCCESS, GETLIST_ERROR and
     * OPRATION_SUCCESS, and expects the operation's list position in arg1.
     */
    public final static int MSG_GETLIST_ERROR = 0;
    public final static int MSG_GETLIST_SUCCESS = 1;
    public final static int MSG_OPRATION_SUCCESS = 2;
    public final static int MSG_OPRATION_ERROR = 3;
    public final static int MSG_LOADMORE_SUCCESS = 4;
    public final static int MSG_LOADMORE_ERROR = 5;
    public final static int GETDATA_REFRESH_WAY = 6;
    public final static int GETDATA_LOADMORE_WAY = 7;

    /**
     * A page shorter than 20 entries tells FriendsPrenster there is nothing more to load.
     */
    public final static int pageCapacity = 20; // 每页获取数量
}
