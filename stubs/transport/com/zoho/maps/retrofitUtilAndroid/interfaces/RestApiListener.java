// Stand-in for the map library's older result listener used by RestApiUtil; written from RestApiUtil's calls.
package com.zoho.maps.retrofitUtilAndroid.interfaces;

import com.zoho.maps.retrofitUtilAndroid.utils.RetrofitReturnType;

public interface RestApiListener
{
    void onApiCallSuccess(int statusCode, Object resultContent, String callType, RetrofitReturnType returnType);

    void onApiCallFailure(String callType, int errorCode, Throwable throwable);
}
