// Stand-in for the sign-in SDK's user: name, email, user id, token and photo of the local account; the photo comes from the backend stand-in's photo_url; written from the app's callers.
package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.zoho.accounts.zohoutil.coillib.ImageErrorCodes;
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps one account's id, name and email, together with the last photo it decoded, and gets both
 * the token and the photo through the shared sdk object. Every callback runs through
 * IAMOAuth2SDK.onMainThread, while the photo's network lookups run on a separate thread and share
 * the volatile photo and photoBytes fields with later calls. A fetch that ends without a decoded
 * bitmap reports NO_PHOTO only when no photo_url was found. A missing token or domain, a failed
 * download or decode, or any exception reports FETCH_FAILED, and a success reports whether the
 * bytes differ from the last ones kept.
 */
public class UserData
{
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build();

    private final IAMOAuth2SDK sdk;
    private final String zuid;
    private final String displayName;
    private final String email;
    private volatile Bitmap photo;
    private volatile byte[] photoBytes;

    UserData(IAMOAuth2SDK sdk, String zuid, String displayName, String email)
    {
        this.sdk = sdk;
        this.zuid = zuid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getZuid()
    {
        return zuid;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getEmail()
    {
        return email;
    }

    /** Answers on the main thread with the kept token; fails with general_error once this user is signed out. */
    public void getToken(Context context, final IAMTokenCallback callback, boolean forceRefresh)
    {
        final String token = sdk.token(this, forceRefresh);
        IAMOAuth2SDK.onMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onTokenFetchInitiated();
                if (token != null)
                {
                    callback.onTokenFetchComplete(new IAMToken(token));
                }
                else
                {
                    callback.onTokenFetchFailed(IAMErrorCodes.general_error);
                }
            }
        });
    }

    /**
     * Shows the photo fetched last (if any) at once, then asks the backend named by the system
     * property riq.domain for this user's photo_url (the primary or first portal from
     * api/v1/portals/get, then this user in api/v1/users/get, matched on zuid or email), fetches
     * those bytes and decodes them. Every answer comes on the main thread.
     */
    public void getPhoto(final Context context, final ImageLoadingLibrary.PhotoFetchCallback callback)
    {
        final Bitmap shown = photo;
        IAMOAuth2SDK.onMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                callback.photoFetchInitiated(shown != null ? new BitmapDrawable(context.getResources(), shown) : null);
            }
        });
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                fetchPhoto(callback);
            }
        }, "user-photo").start();
    }

    private void fetchPhoto(final ImageLoadingLibrary.PhotoFetchCallback callback)
    {
        ImageErrorCodes error = ImageErrorCodes.FETCH_FAILED;
        try
        {
            String token = sdk.token(this, false);
            String domain = System.getProperty("riq.domain");
            if (token != null && domain != null)
            {
                HttpUrl base = HttpUrl.get(domain);
                JSONArray orgs = new JSONObject(get(base.resolve("api/v1/portals/get"), token)).optJSONArray("orgs");
                JSONObject org = null;
                for (int i = 0; orgs != null && i < orgs.length(); i++)
                {
                    if (org == null || orgs.getJSONObject(i).optBoolean("is_primary"))
                    {
                        org = orgs.getJSONObject(i);
                    }
                }
                String photoUrl = null;
                if (org != null)
                {
                    HttpUrl usersUrl = base.resolve("api/v1/users/get").newBuilder()
                            .addQueryParameter("portal_name", org.getString("portal_name")).build();
                    JSONArray users = new JSONObject(get(usersUrl, token)).optJSONArray("users");
                    for (int i = 0; users != null && i < users.length(); i++)
                    {
                        JSONObject user = users.getJSONObject(i);
                        if (zuid.equals(user.optString("zuid")) || email.equalsIgnoreCase(user.optString("email_id")))
                        {
                            photoUrl = user.optString("photo_url", null);
                            break;
                        }
                    }
                }
                if (photoUrl == null || photoUrl.isEmpty())
                {
                    error = ImageErrorCodes.NO_PHOTO;
                }
                else
                {
                    // The photo itself is served under the photo_url's path plus "/download", as the app fetches it too.
                    final byte[] bytes = getBytes(base.resolve(photoUrl.replaceFirst("\\?|$", "/download$0")), token);
                    final Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                    if (bitmap != null)
                    {
                        final boolean changed = !Arrays.equals(bytes, photoBytes);
                        photo = bitmap;
                        photoBytes = bytes;
                        IAMOAuth2SDK.onMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.photoFetchComplete(bitmap, changed);
                            }
                        });
                        return;
                    }
                }
            }
        }
        catch (Exception e)
        {
            error = ImageErrorCodes.FETCH_FAILED;
        }
        final ImageErrorCodes failure = error;
        IAMOAuth2SDK.onMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                callback.photoFetchFailed(failure);
            }
        });
    }

    private static String get(HttpUrl url, String token) throws Exception
    {
        byte[] bytes = getBytes(url, token);
        if (bytes == null)
        {
            throw new IOException("No answer from " + url);
        }
        return new String(bytes, "UTF-8");
    }

    /** The body of a 200 answer, else null. */
    private static byte[] getBytes(HttpUrl url, String token) throws Exception
    {
        if (url == null)
        {
            return null;
        }
        Request request = new Request.Builder().url(url).header("Authorization", "Bearer " + token).build();
        try (Response response = httpClient.newCall(request).execute())
        {
            return response.code() == 200 && response.body() != null ? response.body().bytes() : null;
        }
    }
}
