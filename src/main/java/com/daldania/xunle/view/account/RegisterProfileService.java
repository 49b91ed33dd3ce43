/*
 * Runs as a background service that retries an avatar upload after the profile screen has closed.
 * Each start command carries an image path that goes to the same avatar endpoint, with the current
 * user's uid and a location captured once when the service is created. The server response is
 * ignored, and a failure is only printed.
 */
package com.daldania.xunle.view.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.DeviceInfoUtil;
import com.daldania.xunle.util.ImageUploadUtil;

public class RegisterProfileService extends Service {  

	private String path;
	private UserMediator userMediator;
	private MediatorManager<?> mediatorManager;
	private MapLocMediator locaMediator;
	private LocationInfo locationInfo;
	
    @Override  
    public void onCreate() {  
        super.onCreate();
        mediatorManager = MediatorManager.getInstance();
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        locaMediator = (MapLocMediator)mediatorManager.getMediator("MapLocMediator");
        
    	//初始化定位
		locationInfo = locaMediator.getLocation();
    }
    
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) { 
    	// A null intent, as when the system restarts the service, carries no path, so no upload is
    	// attempted.
    	if(intent != null){
    		//获取前端传过来的参数
        	path = intent.getStringExtra("imagePath");
        	//上传头像
        	upload();
    	}
    	
        // Returns the default Service start mode; the service is never stopped here.
        return super.onStartCommand(intent, flags, startId);  
    }  
  
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
    }  
  
    @Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }  
    
    private void upload() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String url = ApiEndpoints.upAvatarUrl();
				String lat = "";
				String lng = "";
				//平台ID信息
				String platformId = DeviceInfoUtil.getUniqueId(RegisterProfileService.this);
				if(locationInfo!=null){
					if(locationInfo.getCity()==null){
					}

					lat = ""+locationInfo.getLatitude();
					lng = ""+locationInfo.getLongitude();
				}
				// The uid is read on the worker thread just before sending, from whichever user
				// the mediator holds at that moment.
				String uid = userMediator.getCurrentUser().getUid();
				try {
					// Unlike the activity, the returned JSON is discarded, so the current user's
					// avatar field is not updated from this upload.
					ImageUploadUtil.uploadImage(
							url, 
							path, 
							true, 
							new String[] { "uid", "lat",
									"lng", "platform_id",
									"platform_name", "photo" },
							new String[] {
									uid,
									lat,
									lng,
									platformId,
									"android",
									"image.jpeg" });
				} catch (MCException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
