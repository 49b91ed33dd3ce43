/*
 * Shows a timeline of nearby posts in a TimeLineListView, loaded for the current user at the
 * position MapLocMediator reports. A PicUploader lets the user change the timeline's background
 * picture: activity results are forwarded to it, and a loaded bitmap replaces the background. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes the list
 * when one of the user's posts is sending, is added or fails, or when a ring post arrives. A flag
 * set by some of those events makes onResume refresh once more.
 */
package com.daldania.xunle.view.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.timeline.TimeLineListView;

public class NearbyRingActivity extends AbstractActivity {
	
	private Context context = this;
	private TimeLineListView ringListView;
	private UserMediator userMediator;
	private McBroadcastReceiver mcBroadcastReceiver;
	/**
	 * Set by the receiver on RING_DYNAMIC_ARRIVED_ACTION and SELF_DYNAMIC_ADDED_ACTION, and
	 * cleared in initValues and onResume; while set, the next onResume runs one extra refresh.
	 */
	private boolean selfDynamicAdded;

	private MapLocMediator mapLocMediator;
	private PicUploader uploader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearbyring_activity);
		
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
		
		// initView must run before initValues, which starts the load on ringListView and installs
		// the uploader on it.
		initView();
		initValues();
		registerBroadcastReceiver();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The header is redrawn from the current user on every resume, so it reflects changes made
		// while another screen was in front.
		ringListView.updateHeadView(userMediator.getCurrentUser());
		if(selfDynamicAdded){
			selfDynamicAdded = false;
			ringListView.startRefresh(true);
		}
		ringListView.setAsynLoadMode();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for every request code reach the uploader, so the picture picks it started come
		// back to it.
		uploader.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration made in onCreate.
		unRegisterBroadcastReceiver();
		super.onDestroy();
	}
	
	private void initView(){
		ringListView = (TimeLineListView)findViewById(R.id.ringListView);
	}
	
	private void initValues(){
		mapLocMediator = (MapLocMediator)MediatorManager.getInstance().getMediator("MapLocMediator");

		final String userId = userMediator.getUserId();
		LocationInfo locationInfo = mapLocMediator.getLocation();
		// Without a known location no timeline request is started here.
		if(locationInfo != null){
			try{
				// The user id fills both id arguments, and the coordinates are passed as decimal
				// strings made by String.valueOf.
				ringListView.startGetTimeLine(TimeLine.ShowType.NEARBY, 
						userId, userId, new StringBuilder(String.valueOf(locationInfo.getLatitude())).toString(), 
						new StringBuilder(String.valueOf(locationInfo.getLongitude())).toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// 背景图片上传实例化
		selfDynamicAdded = false;
		// The uploader reads the location again, and it can be null when the timeline request
		// above was skipped.
		uploader = new PicUploader(this, userMediator.getUserId(),
				PicUploader.ImageTpye.BACKGROUND,mapLocMediator.getLocation());
		uploader.setImageLoadListener(new PicUploader.ImageLoadListener() {
			@Override
			public void imageLoaded(String imageUrl) {

			}

			@Override
			public void imageLoaded(Bitmap bmp, String address) {
				userMediator.setAddress(address);
				ringListView.updateBackground(bmp);
			}
		});
		ringListView.setUploader(uploader);
	}
	
	private void registerBroadcastReceiver(){
		mcBroadcastReceiver = new McBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
		intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_FAILED_ACTION);
		intentFilter.addAction(DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION);
		intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_SENDING_ACTION);
		registerReceiver(mcBroadcastReceiver, intentFilter);
	}
	
	private void unRegisterBroadcastReceiver(){
		unregisterReceiver(mcBroadcastReceiver);
	}
	
	
	private class McBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION.equals(intent.getAction())){
				selfDynamicAdded = true;
				ringListView.startRefresh(true);
			} else if(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION.equals(intent.getAction())){
				selfDynamicAdded = true;
				ringListView.startRefresh(true);
			} else if(DynamicMediator.SELF_DYNAMIC_FAILED_ACTION.equals(intent.getAction())){
				// Failed and sending events refresh the list but leave selfDynamicAdded alone, so
				// they cause no extra refresh on resume.
				ringListView.startRefresh(true);
			} else if(DynamicMediator.SELF_DYNAMIC_SENDING_ACTION.equals(intent.getAction())){
				ringListView.startRefresh(true);
			}
		}
	}
}
