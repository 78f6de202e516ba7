// Stand-in for the map library's older response type used by RestApiUtil; written from RestApiUtil's calls.
package com.zoho.maps.retrofitUtilAndroid.utils;

public enum RetrofitReturnType
{
    STRING,
    JSONOBJECT,
    BYTESTREAM
}
