// Stand-in for the map library's response type: the app reads every response as text; written from the app's callers.
package com.zoho.maps.retrofitUtilAndroid.utils;

public enum ZMRetrofitReturnType
{
    STRING
}
