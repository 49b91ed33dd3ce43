/*
 * Routes a push payload stored under "message" in a Bundle. onSave parses it as JSON, maps its
 * integer "type" to a PushType and copies that type's fields into an extras Bundle. Depending on
 * login and foreground state it then opens the login screen, broadcasts the extras, or relaunches
 * MainActivity. onCreate and onInit do nothing.
 */
package com.daldania.xunle.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.lifecycle.LifecycleListener;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.account.LoginMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationHandler implements LifecycleListener{

	private static final String TAG="MiPushCallBack";

	@Override
	public void onCreate(Context context, Bundle bundle) {
	}

	@Override
	public void onInit(Context paramContext) {
	}

	@Override
	public void onSave(Context context, Bundle bundle) {
		// If the content is not valid JSON, type stays NORMAL and the extras stay empty, but the
		// routing below still runs.
		String content=bundle.getString("message");
		PushType type=PushType.NORMAL;
		Bundle extra = new Bundle();
		try {
			JSONObject joMess = new JSONObject(content);
			// optInt gives 0 when "type" is missing or not numeric, and fromCode maps 0 to NORMAL.
			int code = joMess.optInt("type");
			type = PushType.fromCode(code);
			extra=buildExtras(type, joMess);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		UserMediator userMediator=(UserMediator)MediatorManager.getInstance().getMediator("UserMediator");
		// An offline user is sent to LoginMainActivity, and the parsed extras are not passed on.
		if(userMediator.isOffline()){
			Intent intent = new Intent(context, LoginMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			// In the foreground two broadcasts go out: the push action carrying the extras and a
			// tab tips update. In the background, MainActivity starts in a new task with the
			// extras.
			if(ServiceUtils.isAppForeground(context)){
			    Intent intent = new Intent(UserMediator.RECEIVE_PUSH_ACTION);
			    intent.putExtras(extra);
			    context.sendBroadcast(intent);
                context.sendBroadcast(new Intent(UserMediator.UPDATE_TAB_TIPS_ACTION));
				DebugLog.logDebug("MMM", "push sendBroadcast");
			}else{
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(extra);
				// CLEAR_TASK is added only above API 11; with it, MainActivity starts as the only
				// activity in its task.
				if (Build.VERSION.SDK_INT > 11) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Each result carries "FROM" with the type's code. MESSAGE, DYNAMIC, BANNER, ACTLIVE and
	 * MEMINFO add their string fields through optString, which yields an empty string for a
	 * missing key; other types add nothing more.
	 */
	private Bundle buildExtras(PushType type,JSONObject json){
		Bundle extra = new Bundle();
		extra.putInt("FROM", type.getCode());
		switch (type) {
		case MESSAGE:
			extra.putString("from_uid", json.optString("from_uid"));
			extra.putString("from_nickname", json.optString("from_nickname"));
			break;
		
		case DYNAMIC:
			extra.putString("did", json.optString("did"));
			extra.putString("uid", json.optString("uid"));
			break;
			
		case BANNER:
			extra.putString("url", json.optString("url"));
			extra.putString("title", json.optString("title"));
			break;
		
		case ACTLIVE:
			extra.putString("act_id", json.optString("act_id"));
			break;
		
		case MEMINFO:
			extra.putString("uid", json.optString("uid"));
			break;
			
		default:
			break;
		}
		return extra;
	}
}
