/*
 * Wraps a LocationService, keeps the last successful location and passes each location callback on
 * to registered listeners. Until a fix arrives, getLocation falls back to coordinates stored in
 * preferences.
 */
package com.daldania.xunle.mediator;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.location.LocationService;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.location.LocationProvider;

import java.util.LinkedList;
import java.util.List;

public class MapLocMediator implements LocationService.LocationCallback {
    /**
     * Declared as LocationProvider but built as a LocationService in the constructor.
     */
    private LocationProvider locationRequest;
    /*作为mediator监听器：为了mediator中的其他地方得到到location*/
    private List<LocationService.LocationCallback> listeners = new LinkedList<LocationService.LocationCallback>();
    private LocationInfo location;
    private static final String TAG = "MapLocMediator";

    public MapLocMediator() {
        /*创建定位请求，并将本对象注册为其回调*/
        locationRequest = new LocationService(MainApplication.configureLogging());
        locationRequest.onLocationResult(this);

    }

    /*locaiton中的回调方法*/
    @Override
    public void onLocationGetCallBack(boolean isSuccess, LocationInfo location) {
        DebugLog.logDebug(TAG, "onLocationGetCallBack--------" + location);
        // Only a successful result replaces the stored location; listeners are told of every
        // result, failed ones too, with the location as received.
        if (isSuccess) {
            this.location = location;
            locationRequest.onLocationChanged2();
        }
        for (LocationService.LocationCallback listener : listeners) {
            /* 调用mediator中的回调*/
            listener.onLocationGetCallBack(isSuccess, location);
        }
    }


    public LocationInfo getLocation() {
        // When no fix has arrived, a stored latitude of "0" (also the default for a missing value)
        // counts as absent, and null is returned. Stored text that is not a number makes
        // Double.valueOf throw NumberFormatException.
        if (location == null) {
            DebugLog.logError(TAG, "location is NULL");
            String lat = PreferenceHelper.getString3("latitude", "0");
            if (!lat.equals("0")) {
                // The rebuilt location stays in the field, so later calls skip the preference read
                // until a callback replaces it.
                location = new LocationInfo();
                location.setLatitude(Double.valueOf(PreferenceHelper.getString3("latitude", "0")));
                location.setLongitude(Double.valueOf(PreferenceHelper.getString3("longitude", "0")));
                location.setCity(PreferenceHelper.getString3("location_city", "0"));

            }
        }
        return location;
    }

    /**
     * 功能描述：添加定位监听
     */
    public void addLocationListener(LocationService.LocationCallback listener) {
        // Adding this object itself is refused, because onLocationGetCallBack would then call
        // itself without end; null and duplicates are ignored.
        if (listener != null && listener != this
                && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    /**
     * 功能描述：移除定位监听
     */
    public void removeLocationListener(LocationService.LocationCallback listener) {
        if (listener != null && listener != this
                && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
