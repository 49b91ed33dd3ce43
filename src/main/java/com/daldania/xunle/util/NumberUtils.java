/*
 * Divides a count by 1000 to give a kilometer label, and parses numeric strings, returning 0 for
 * empty or unparsable input.
 */
package com.daldania.xunle.util;

import java.text.DecimalFormat;


public class NumberUtils {

    public static String formatKilometers(long kilometers)
    {
        DecimalFormat df = new DecimalFormat("#.##");
        double temp = 0.001*kilometers;
        int kilometerR = (int) (kilometers/1000);

        // Example: 1500 gives 1.5, above 1, so "1.5km"; 2000 gives 2.0, equal to 2, so "2km".
        if(temp > kilometerR){
            return df.format(temp)+"km";
        } else {
            return kilometerR + "km";
        }
    }
    
    public static int parseIntSafe(String val){
		int result = 0;
		// An empty string skips parsing and returns 0; a null val throws NullPointerException.
		if (val.length() >= 1){
			try{
				result = Integer.parseInt(val);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	public static long parseLongSafe(String val){
		long result = 0;
		if (val.length() >= 1){
			try{
				result = Long.parseLong(val);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
}
