// Stand-in for the map library's older HTTP method type used by RestApiUtil; written from RestApiUtil's calls.
package com.zoho.maps.retrofitUtilAndroid.utils;

public enum RequestMethod
{
    GET,
    POST
}
