// Stand-in for the map library's HTTP result listener: the two callbacks the app's data layer implements; written from the app's callers.
package com.zoho.maps.retrofitUtilAndroid.interfaces;

import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType;

public interface ZMRestApiListener
{
    void onApiCallSuccess(int statusCode, Object resultContent, String callType, ZMRetrofitReturnType responseType);

    void onApiCallFailure(int errorCode, Object errorMessage, String callType, Throwable throwable);
}
