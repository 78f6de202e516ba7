// Stand-in for the map library's HTTP transport: sends the app's requests with Retrofit/OkHttp and answers its listener on the main thread; written from the app's callers and RestApiUtil.
package com.zoho.maps.retrofitUtilAndroid.utils;

import android.os.Handler;
import android.os.Looper;

import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Sends one request per call: POST and PUT form-encoded, GET with the params as a query map, each
 * with the headers the caller gives. A 200 with a body goes to onApiCallSuccess as text; any other
 * HTTP code goes to onApiCallFailure with that code; -1 when no response came.
 */
public class ZMRestApiUtil
{
    private static final String TAG = "ZMRestApiUtil";
    private static final int NETWORK_ERROR_CODE = -1;

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build();

    /** Results reach the listener on the main thread, as on a phone. */
    private static final Executor mainThreadExecutor = new Executor()
    {
        @Override
        public void execute(Runnable command)
        {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public interface ZMRestApiService
    {
        @GET
        Call<ResponseBody> get(@Url String path, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String path, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

        @FormUrlEncoded
        @PUT
        Call<ResponseBody> put(@Url String path, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);
    }

    private static ZMRestApiService getApiService(String baseUrl)
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .callbackExecutor(mainThreadExecutor)
                .build();
        return retrofit.create(ZMRestApiService.class);
    }

    public static void sendRequest(ZMRequestMethod requestMethod, String callType, String baseUrl, String path, Map<String, String> headers, Map<String, String> params, ZMRestApiListener restApiListener, ZMRetrofitReturnType returnType)
    {
        Map<String, String> headerMap = headers != null ? headers : new HashMap<String, String>();
        Map<String, String> paramMap = params != null ? params : new HashMap<String, String>();
        ZMRestApiService service = getApiService(baseUrl);
        Call<ResponseBody> call;
        if (requestMethod == ZMRequestMethod.POST)
        {
            call = service.post(path, headerMap, paramMap);
        }
        else if (requestMethod == ZMRequestMethod.PUT)
        {
            call = service.put(path, headerMap, paramMap);
        }
        else
        {
            call = service.get(path, headerMap, paramMap);
        }
        ZMapsLogger.log(TAG, requestMethod + " " + callType + " --> " + baseUrl + path + " params --> " + paramMap);
        enqueue(call, callType, restApiListener, returnType);
    }

    /** The status class of a code, e.g. 404 gives "Client errors". */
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
        return "";
    }

    private static void enqueue(Call<ResponseBody> call, final String callType, final ZMRestApiListener restApiListener, final ZMRetrofitReturnType returnType)
    {
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                ZMapsLogger.log(TAG, callType + " <-- " + response.code());
                if (response.code() == 200 && response.body() != null)
                {
                    String responseString;
                    try
                    {
                        // The body is already buffered by Retrofit, so this reads from memory.
                        responseString = response.body().string();
                    }
                    catch (Exception e)
                    {
                        restApiListener.onApiCallFailure(NETWORK_ERROR_CODE, null, callType, e);
                        return;
                    }
                    restApiListener.onApiCallSuccess(response.code(), responseString, callType, returnType);
                }
                else
                {
                    String statusClass = getErrorMessage(response.code());
                    String message = response.message();
                    restApiListener.onApiCallFailure(response.code(), message != null && !message.isEmpty() ? message : statusClass, callType, new Throwable(statusClass));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable)
            {
                ZMapsLogger.log(TAG, callType + " <-- no response: " + throwable);
                restApiListener.onApiCallFailure(NETWORK_ERROR_CODE, null, callType, throwable);
            }
        });
    }
}
