/*
 * Data access for the friend list. The cached friends and their refresh time are read
 * synchronously from FriendMediator. The paged fetch runs on the framework executor and posts what
 * 1 with a FriendsBean, or what 0 with the error text, to the caller's Handler. Follow and
 * unfollow are handed to an internal FavouriteModel built on the same mediator, so their replies
 * use its codes 2 and 3.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Handler;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.model.Person;

import java.util.Date;
import java.util.List;

public class FriendModel implements IFriendModel {
    private FriendMediator friendMediator;
    private FavouriteModel favouriteModel;
    /**
     * Number of friends requested per page from getFriendsPaged.
     */
    private final static int pageCapacity = 20;// 分页容量
    
    public FriendModel(FriendMediator friendMediator){
        this.friendMediator = friendMediator;
        this.favouriteModel = new FavouriteModel(friendMediator);
    }

    @Override
    public FriendsBean getFriendListWithGroupFromCache(String uid) {
        FriendsBean friendsBean = null;
        try {
            // An MCException is printed and null is returned, so callers must handle a missing
            // cache.
            friendsBean = friendMediator.getCachedFriends(uid);
        } catch (MCException e) {
            e.printStackTrace();
        }
        return friendsBean;
    }

    @Override
    public void getRelationListFromService(String uid, Handler mHandler) {
        
    }

    @Override
    public Date getRelationRefreshtime(String key) {
        return friendMediator.getFriendListTime(key);
    }

    @Override
    public List<Person> getRelationListFromCache(String key) {
        return null;
    }

    @Override
    public void getRelationListFromService(final String uid, final Handler mHandler, final String lastone_time) {
        AppUtils.getFramework().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                FriendsBean friendsBean;
                try {
                    // lastone_time is the paging cursor passed straight to the mediator along with
                    // the page capacity.
                    friendsBean = friendMediator.getFriendsPaged(uid, lastone_time, pageCapacity);
                    mHandler.sendMessage(mHandler.obtainMessage(1, friendsBean));
                } catch (MCException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(0, e.getMessage()));
                }
            }
        });
    }
    
    @Override
    public void getRelationListFromService(String uid, Handler mHandler,
            String lastone_time, int page) {
    }

    @Override
    public void addRelation(String mUid, String uid, Handler mHandler,int postion) {
        // Delegates, so the reply is what 2 with the FavBean and the position in arg1, or what 3
        // with the error text.
        favouriteModel.addRelation(mUid, uid, mHandler,postion);
    }

    @Override
    public void delRelation(String mUid, String uid, Handler mHandler,int postion) {
        favouriteModel.delRelation(mUid, uid, mHandler,postion);
    }

}
