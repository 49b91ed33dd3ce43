/*
 * Favourite list model: a cached FavouriteBean and a service fetch paged by lastone_time.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Handler;

public interface IFavouriteModel extends IRelationModel {
    public FavouriteBean getFavouriteListFromCache(String uid);

    public void getRelationListFromService(String uid, Handler mHandler, String lastone_time);

}
