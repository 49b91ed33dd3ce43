/*
 * Friend model used by FriendsPrenster: reads a cached FriendsBean and starts a service fetch
 * paged by lastone_time.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Handler;

public interface IFriendModel extends IRelationModel {

    public FriendsBean getFriendListWithGroupFromCache(String uid);

    public void getRelationListFromService(String uid, Handler mHandler, String lastone_time);
}
