/*
 * Passes location-provider change broadcasts to one callback held in a static field, so the
 * listener set most recently, through any instance, receives them.
 */
package com.daldania.xunle.view.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * 监听Gps的状态
 */
public class GpsLocationReceiver extends BroadcastReceiver {
	public static OnisChanged cheanged;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only provider-change broadcasts get through, so the callback is always given true.
		boolean b= intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION);
		if (b && cheanged!=null)
		cheanged.isCheage(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION));
	}
	/**
	 * 设置GPS状态变化的回调
	 * @param onChanged
	 */
	public void setChanged(OnisChanged onChanged){
		cheanged=onChanged;	
	}
	public interface OnisChanged
	{
	public void isCheage(boolean is);
	}
	
	
	
}
