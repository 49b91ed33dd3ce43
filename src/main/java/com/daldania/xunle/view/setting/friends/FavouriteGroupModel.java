/*
 * Carries out followed-group requests for the presenter. The cache and refresh-time reads are
 * synchronous. Fetching a page, following and unfollowing run on the framework executor and report
 * back by posting a Message to the caller's Handler. The what code gives the outcome: 1 carries a
 * FavouriteGroupBean, 2 a follow result, 3 an unfollow result and 4 the MCException error code.
 * Codes 2 and 3 also carry the row position in arg1.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Handler;
import android.os.Message;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.GroupMediator;

import java.util.Date;

public class FavouriteGroupModel implements IFavouriteGroupModel {

	private GroupMediator groupMediator;
	
	public FavouriteGroupModel (GroupMediator groupMediator){
		this.groupMediator = groupMediator;
	}

	@Override
	public Date getRelationRefreshtime(String userId) {
		Date date = groupMediator.getGroupFavTime(userId);
		return date;
	}
	
	@Override
	public FavouriteGroupBean getFavGroupListFromCache(String userId) {
		// A cache failure is logged and returned as null, the same as an empty cache, so the
		// presenter goes on to fetch from the server.
		FavouriteGroupBean respBean = null;
		try {
			respBean = groupMediator.getFavGroupListFromCache(userId);
		} catch (MCException e) {
			e.printStackTrace();
		}
		return respBean;
	}

	@Override
	public void getFavGroupListFromService(final String userId,final String time,final Handler mHandler) {
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// obtainMessage ties the message to mHandler, so sendMessage delivers it on the
				// handler's thread rather than on this worker.
				Message message = mHandler.obtainMessage();
				try {
					// Pages are requested 20 at a time with time as the paging cursor; the
					// presenter uses the same 20 to decide whether more pages exist.
					FavouriteGroupBean respBean = groupMediator.getFavGroupList(userId,time,String.valueOf(20));
					message.obj = respBean;
					message.what = 1;
				} catch (MCException e) {
					e.printStackTrace();
					message.what = 4;
					message.obj = e.getErrorCode();
				}
				mHandler.sendMessage(message);
			}
		});
	}

	//添加关注操作
	@Override
	public void addFavGroup(final String useId,final String fuid,final Handler mHandler,final int postion) {
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Message message = mHandler.obtainMessage();
				try {
					int i = groupMediator.focusGroup(useId,fuid);
					//保存位置信息
					message.obj = i;
					message.arg1 = postion;
					message.what = 2;
				} catch (MCException e) {
					e.printStackTrace();
					message.what = 4;
					message.obj = e.getErrorCode();
				}
				mHandler.sendMessage(message);
			}
		});
		
	}

	//删除关注操作
	@Override
	public void deleteFavGroup(final String useId,final String fuid,final Handler mHandler,final int postion) {
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Message message = mHandler.obtainMessage();
				try {
					//保存位置信息
					message.obj = groupMediator.cancelFocusGroup(useId,fuid);
					message.what = 3;
					message.arg1 = postion;
				} catch (MCException e) {
					e.printStackTrace();
					message.what = 4;
					message.obj = e.getErrorCode();
				}
				mHandler.sendMessage(message);
			}
		});
	}
	


}
