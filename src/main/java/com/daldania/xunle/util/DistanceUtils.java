/*
 * Turns two longitude/latitude points into a short distance label, using the AMap utility for the
 * straight-line distance in meters.
 */
package com.daldania.xunle.util;

import android.content.Context;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;


public class DistanceUtils {

    private static final double EARTH_RADIUS = 6378137;

    public static boolean isNetworkAvailable(Context context) {
        return true;
    }


    public static String formatDistance(double longitude1, double latitude1,
                                        double longitude2, double latitude2) {
        // LatLng takes latitude first, so the arguments are swapped relative to this method's
        // longitude-first parameters.
        float distanceMeters = AMapUtils.calculateLineDistance(new LatLng(
                latitude1, longitude1), new LatLng(latitude2, longitude2));
        String distance = "";
        if (distanceMeters < 100) {
            distance = "<" + 100 + "m";
        } else if (distanceMeters < 1000) {
            distance = String.valueOf((int) distanceMeters) + "m";
        } else {
            // Truncates to two decimals. Example: 12345 m becomes 1234.5, the int cast gives 1234,
            // and dividing by 100.0 gives "12.34km".
            String kilometer = String
                    .valueOf((int) (distanceMeters / 10) / 100.0);
            distance = kilometer + "km";
        }
        return distance;
    }



}
