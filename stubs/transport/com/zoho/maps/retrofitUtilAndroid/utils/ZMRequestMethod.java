// Stand-in for the map library's HTTP method type: the methods the app sends; written from the app's callers.
package com.zoho.maps.retrofitUtilAndroid.utils;

public enum ZMRequestMethod
{
    GET,
    POST,
    PUT
}
