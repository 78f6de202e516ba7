/*
 * Sends HTTP requests through Retrofit and reports each result to a RestApiListener
 * asynchronously. sendRequest builds a service for the given base URL, chooses a POST or GET
 * service method, logs the request URL and params, and then passes the call to getApicall, which
 * enqueues it. The callback turns a 200 body into a String, a JSONObject or an InputStream,
 * depending on the requested RetrofitReturnType. Other status codes and network failures go to
 * onApiCallFailure, along with the caller's callType tag.
 */
package com.zoho.maps.retrofitUtilAndroid.utils;

import android.util.Log;

import com.zoho.maps.retrofitUtilAndroid.interfaces.RestApiListener;
import com.zoho.maps.retrofitUtilAndroid.interfaces.RestApiService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RestApiUtil
{
    /**
     * Code reported from onFailure, when no HTTP response arrived at all; it cannot clash with a
     * real status code.
     */
    private static final int NETWORK_ERROR_CODE = -1;
    /**
     * Shared static value passed to makePostCall and to the GET overload that takes it. It starts
     * non-null and nothing here reassigns it.
     */
    private static String contentType = "application/x-www-form-urlencoded";

    /**
     * Builds a new OkHttpClient and Retrofit on every request, so nothing is cached between calls.
     * Connect, read and write timeouts are each one minute. No converter factory is added, so the
     * service methods work with raw ResponseBody calls.
     */
    private static RestApiService getApiService(String baseUrl)
    {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
        return retrofit.create(RestApiService.class);
    }

    /**
     * callType is an opaque tag returned unchanged to the listener so the caller can tell
     * responses apart. returnType selects how a 200 body is delivered.
     */
    public static void sendRequest(RequestMethod requestMethod, String callType, String baseUrl, String domain, String path, HashMap<String, String> params, String apiKey, RestApiListener restApiListener, RetrofitReturnType returnType)
    {
        Call<ResponseBody> call = null;

        if ((RequestMethod.POST == requestMethod))
        {
            call = RestApiUtil.getApiService(baseUrl)
                    .makePostCall(path, domain, apiKey, contentType, params);
            // call.request() builds the request without sending it, which lets the full URL be
            // logged before enqueueing.
            Log.d("RestApiUtil sendRequest ", "POST call request--> " + call.request().url());
            Log.d("RestApiUtil sendRequest ", "POST call request params --> " + params);
        }
        else if (RequestMethod.GET == requestMethod)
        {
            // Picks the richest GET overload the arguments allow. apiKey null falls through to the
            // overload without key or content type.
            if (apiKey != null && contentType != null)
            {
                call = RestApiUtil.getApiService(baseUrl)
                        .makeGetCall(path, domain, apiKey, contentType, params);
            }
            else if (apiKey != null)
            {
                call = RestApiUtil.getApiService(baseUrl)
                        .makeGetCall(path, domain, apiKey, params);
            }
            else
            {
                call = RestApiUtil.getApiService(baseUrl)
                        .makeGetCall(path, domain, params);
            }
            Log.d("RestApiUtil sendRequest ", "GET call request--> " + call.request().url());
            Log.d("RestApiUtil sendRequest ", "GET call request params --> " + params);
        }
        // call stays null only when requestMethod is neither POST nor GET, and then nothing is
        // sent and the listener gets no callback.
        if((call != null)) {
            getApicall(call, callType, restApiListener, returnType);
        }
    }

    /**
     * Maps a status code to its class by hundreds range: 404 gives "Client errors" and 503 gives
     * "Server errors". Codes outside 100–599 give an empty string.
     */
    private static String getErrorMessage(int code)
    {
        if (code < 200 && code >= 100)
        {
            return "Informational responses";
        }
        else if (code < 300 && code >= 200)
        {
            return "Success";
        }
        else if (code < 400 && code >= 300)
        {
            return "Redirection";
        }
        else if (code < 500 && code >= 400)
        {
            return "Client errors";
        }
        else if (code < 600 && code >= 500)
        {
            return "Server errors";
        }
        else
        {
            return "";
        }
    }

    private static void getApicall(Call<ResponseBody> call, final String callType, final RestApiListener restApiListener, final RetrofitReturnType returnType)
    {
        // enqueue returns at once; the anonymous callback later calls exactly one listener method
        // per response, except in the case described below.
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // Success requires both a body and exactly 200. A 200 with a null body matches
                // neither branch, so the listener is not called.
                if ((response.body() != null) && (response.code() == 200))
                {
                    try
                    {
                        if (RetrofitReturnType.STRING == returnType)
                        {
                            // string() reads the whole body into memory and closes it.
                            String responseString = response.body().string();
                            restApiListener.onApiCallSuccess(response.code(), responseString, callType, returnType);
                        }
                        else if (RetrofitReturnType.JSONOBJECT == returnType)
                        {
                            String responseString = response.body().string();
                            // The JSONObject constructor throws JSONException if the text is not a
                            // JSON object; the catch below reports that.
                            restApiListener.onApiCallSuccess(response.code(), new JSONObject(responseString), callType, returnType);
                        }
                        else if (RetrofitReturnType.BYTESTREAM == returnType)
                        {
                            // The stream is handed over unread and still open, so the listener
                            // owns reading and closing it.
                            InputStream byteString = response.body().byteStream();
                            restApiListener.onApiCallSuccess(response.code(), byteString, callType, returnType);
                        }
                    }
                    catch (Exception e)
                    {
                        // An I/O error or invalid JSON is printed and reported to the listener
                        // as a failure.
                        e.printStackTrace();
                        restApiListener.onApiCallFailure(callType, response.code(), e);
                    }
                }
                else if (response.code() != 200)
                {
                    // The message is only the status class. For example, 500 becomes "Server
                    // errors" and 201 becomes "Success".
                    Throwable throwable = new Throwable(getErrorMessage(response.code()));
                    restApiListener.onApiCallFailure(callType, response.code(), throwable);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable)
            {
                // Covers requests that got no HTTP response, such as connection errors or
                // timeouts, reported with code -1.
                restApiListener.onApiCallFailure(callType, NETWORK_ERROR_CODE, throwable);
            }
        });
    }
}
