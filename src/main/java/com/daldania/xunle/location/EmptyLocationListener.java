/*
 * A no-op AMapLocationListener, so a subclass overrides onLocationChanged only where it needs it.
 */
package com.daldania.xunle.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

public class EmptyLocationListener implements AMapLocationListener {
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }
}
