/*
 * Wraps FriendMediator for the follow list. It reads the cached follow list and its refresh time
 * synchronously. The paged fetch, follow and unfollow run on the framework executor, and each
 * reports back by posting a message to the Handler the caller passes in. The fetch replies with
 * what 1 and a FavouriteBean, or what 0 and the error text. Follow and unfollow reply with what 2,
 * the FavBean and the row position in arg1, or what 3 and the error text.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Handler;
import android.os.Message;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.model.Person;

import java.util.Date;
import java.util.List;

/**
 * 好友、取消好友的Model
 */
public class FavouriteModel implements IFavouriteModel{

    /**
     * Every call below delegates to this mediator. It comes from the constructor and is not
     * null-checked.
     */
    private FriendMediator friendMediator;

    public FavouriteModel(FriendMediator friendMediator){
        this.friendMediator = friendMediator;
    }
    
    @Override
    public Date getRelationRefreshtime(String key) {
        return friendMediator.getFavouriteListTime(key);
    }

    @Override
    public List<Person> getRelationListFromCache(String key) {
        return null;
    }

    @Override
    public void getRelationListFromService(final String uid, final Handler mHandler, final String focusTime) {
        // Runs off the calling thread. The result reaches the caller only through mHandler, so the
        // thread that handles the reply is the one that handler's Looper belongs to.
        AppUtils.getFramework().getExecutor().submit(new Runnable() { 
            @Override
            public void run() {
                try {
                    // The page size is passed as the string "20". focusTime is the paging cursor;
                    // the presenter passes an empty string to start from the top.
                    FavouriteBean favouriteBean = friendMediator.getFavourites(uid,focusTime,String.valueOf(20));
                    // obtainMessage fills what 1 with the bean as obj, so the receiver must cast
                    // obj to FavouriteBean.
                    mHandler.sendMessage(mHandler.obtainMessage(1, favouriteBean));
                } catch (MCException e) {
                    e.printStackTrace();
                    // On failure the reply is what 0, and obj is the exception message as a
                    // String, which may be null.
                    mHandler.sendMessage(mHandler.obtainMessage(0, e.getMessage()));
                }
            }
        });
    }

    @Override
    public void getRelationListFromService(String uid, Handler mHandler, String focusTime,
            int page) {
    }

    @Override
    public void getRelationListFromService(String uid, Handler mHandler) {
    }

    @Override
    public void addRelation(final String mUid, final String uid, final Handler mHandler,final int postion) {
        AppUtils.getFramework().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // A fresh Message is built for each call. On failure arg1 is left at 0, so the
                // position is only meaningful with what 2.
                Message message = new Message();
                try {
                    FavBean favBean = friendMediator.addFollow(mUid, uid);
                    message.obj = favBean;
                    message.what = 2;
                    message.arg1 = postion;
                } catch (MCException e) {
                    e.getStackTrace();
                    message.what = 3;
                    message.obj = e.getMessage();
                }
                // Sent after the try/catch, so either outcome of the mediator call produces one
                // reply.
                mHandler.sendMessage(message);
            }
        });
    }
    
    @Override
    public void delRelation(final String mUid, final String uid, final Handler mHandler,final int postion) {
        AppUtils.getFramework().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    // Uses the same reply codes as addRelation, so one handler branch serves both
                    // follow and unfollow.
                    FavBean favBean = friendMediator.cancelFollow(mUid, uid);
                    message.obj = favBean;
                    message.what = 2;
                    message.arg1 = postion;
                } catch (MCException e) {
                    e.getStackTrace();
                    message.what = 3;
                    message.obj = e.getMessage();
                }
                mHandler.sendMessage(message);
            }
        });
    }

    @Override
    public FavouriteBean getFavouriteListFromCache(String key) {
        // Returns null when the mediator throws MCException, as well as whenever the mediator
        // itself returns null.
        FavouriteBean FavouriteBean = null;
        try {
            FavouriteBean = friendMediator.getFavouriteBean(key);
        } catch (MCException e) {
            e.printStackTrace();
        }
        return FavouriteBean;
    }
}
