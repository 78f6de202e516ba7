// Stand-in for the map library's Retrofit service used by RestApiUtil: the path is relative to the base URL, domain and key go as headers; written from RestApiUtil's calls.
package com.zoho.maps.retrofitUtilAndroid.interfaces;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RestApiService
{
    @FormUrlEncoded
    @POST
    Call<ResponseBody> makePostCall(@Url String path, @Header("domain") String domain, @Header("apikey") String apiKey, @Header("Content-Type") String contentType, @FieldMap Map<String, String> params);

    @GET
    Call<ResponseBody> makeGetCall(@Url String path, @Header("domain") String domain, @Header("apikey") String apiKey, @Header("Content-Type") String contentType, @QueryMap Map<String, String> params);

    @GET
    Call<ResponseBody> makeGetCall(@Url String path, @Header("domain") String domain, @Header("apikey") String apiKey, @QueryMap Map<String, String> params);

    @GET
    Call<ResponseBody> makeGetCall(@Url String path, @Header("domain") String domain, @QueryMap Map<String, String> params);
}
