/*
 * Asks the AMap client for one battery-saving position fix as soon as the service is built, and
 * hands the result to a single registered callback. The constructor configures the client with the
 * listener and starts it before onLocationResult can set the callback. A fix that arrives that
 * early is still saved to preferences but reaches no callback.
 */
package com.daldania.xunle.location;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.location.LocationProvider;

/**
 * 定位服务
 * 
 */
public class LocationService implements LocationProvider {

	private static final String TAG = "AmapLocationRest";
	public static final long LOCATION_TIMEOUT = 2000L;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption clientOption;
	private Handler handler = new Handler(){ };
	private LocationCallback callback;
	private Context context;
	
	/**
	 * A successful fix is saved to preferences and sent to the callback. A failed fix is
	 * logged and sent to the callback as false.
	 */
	private EmptyLocationListener locationListener = new EmptyLocationListener(){
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// A null fix is ignored entirely: nothing is saved and no callback runs.
			if (null != aMapLocation) {
				// Error code 0 marks a valid fix, and any other code takes the failure branch.
				if (aMapLocation.getErrorCode() == 0) {
					LocationInfo locationInfo = new LocationInfo();
					locationInfo.setLatitude(aMapLocation.getLatitude());
					locationInfo.setLongitude(aMapLocation.getLongitude());
					locationInfo.setCity(aMapLocation.getCity());
					locationInfo.setDistrict(aMapLocation.getDistrict());
					locationInfo.setStreet(aMapLocation.getRoad());
					locationInfo.setCityCode(aMapLocation.getCityCode());
					locationInfo.setAddr(aMapLocation.getAddress());
					PreferenceHelper.saveString("latitude" , String.valueOf(aMapLocation.getLatitude()));
					PreferenceHelper.saveString("longitude" , String.valueOf(aMapLocation.getLongitude()));
					// String.valueOf turns a null city into the text "null", and that text is what
					// gets stored.
					PreferenceHelper.saveString("location_city" , String.valueOf(aMapLocation.getCity()));
					if (callback != null) {
						callback.onLocationGetCallBack(true, locationInfo);
					}
				} else {
					// 定位失败
                    DebugLog.logInfo(TAG,"location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo() + ", locationDetail:"+aMapLocation.getLocationDetail());
					if (callback != null) {
						callback.onLocationGetCallBack(false, null);
					}
				}
			}
		}
	};

	public LocationService(Context context) {
		this.context = context;
		// initClient must run first, because it creates the locationClient that startLocation
		// needs.
		initClient();
		locationClient.startLocation();
	}
	
	@Override
	public void onLocationChanged2() {
	}

	@Override
	public void onLocationResult(LocationCallback callBack) {
		// Replaces any earlier callback, so only the latest one receives later fixes, and passing
		// null stops delivery.
		this.callback = callBack;
	}

	public interface LocationCallback {
		/**
		 * 定位回调
		 * 
		 * @param success
		 *            true: 定位成功， false：定位失败
		 */
		void onLocationGetCallBack(boolean success, LocationInfo locationInfo);
	}

	private void initClient() {
		locationClient = new AMapLocationClient(context);
        clientOption = new AMapLocationClientOption();
        // Requests a single fix rather than continuous updates.
        clientOption.setOnceLocation(true);
		clientOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// The listener and option are set before the constructor calls startLocation, once this
		// method returns.
		locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(clientOption);
	}
}
