// Stand-in for the map library's log switch: the transport writes its request lines to logcat while it is on; written from the app's callers.
package com.zoho.maps.retrofitUtilAndroid.utils;

import android.util.Log;

public class ZMapsLogger
{
    public static boolean isLogEnabled = false;

    static void log(String tag, String message)
    {
        if (isLogEnabled)
        {
            Log.d(tag, message);
        }
    }
}
