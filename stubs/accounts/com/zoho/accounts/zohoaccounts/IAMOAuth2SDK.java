// Stand-in for the sign-in SDK: one local account from system properties, signed in by the account chooser, with a locally made token; written from the app's callers.
package com.zoho.accounts.zohoaccounts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

/**
 * The account is read from the system properties riq.account.name, riq.account.email and
 * riq.account.zuid (defaults below). Whether it is signed in, and its token, are kept in this
 * stand-in's own preferences file, apart from the app's, so a restart finds the account still
 * signed in until logoutAndRemoveCurrentUser.
 */
public class IAMOAuth2SDK
{
    public interface OnLogoutListener
    {
        void onLogoutSuccess();

        void onLogoutFailed();
    }

    static final String DEFAULT_NAME = "Field User";
    static final String DEFAULT_EMAIL = "fielduser@example.com";
    static final String DEFAULT_ZUID = "1000000001";

    private static final String PREFS = "iam_standin_account";
    private static final String KEY_SIGNED_IN_ZUID = "signed_in_zuid";
    private static final String KEY_TOKEN = "token";

    private static IAMOAuth2SDK instance;

    private final Context context;
    private final SharedPreferences prefs;
    private String scopes;
    private String appName;
    private UserData currentUser;

    private IAMOAuth2SDK(Context context)
    {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized IAMOAuth2SDK getInstance(Context context)
    {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext)
        {
            instance = new IAMOAuth2SDK(appContext);
        }
        return instance;
    }

    public void init(String scopes, String appName)
    {
        this.scopes = scopes;
        this.appName = appName;
    }

    static String accountZuid()
    {
        return System.getProperty("riq.account.zuid", DEFAULT_ZUID);
    }

    public synchronized boolean isUserSignedIn()
    {
        return accountZuid().equals(prefs.getString(KEY_SIGNED_IN_ZUID, null));
    }

    public synchronized UserData getCurrentUser()
    {
        if (!isUserSignedIn())
        {
            currentUser = null;
            return null;
        }
        if (currentUser == null)
        {
            currentUser = new UserData(this, accountZuid(),
                    System.getProperty("riq.account.name", DEFAULT_NAME),
                    System.getProperty("riq.account.email", DEFAULT_EMAIL));
        }
        return currentUser;
    }

    public UserData getZohoCurrentUser()
    {
        return getCurrentUser();
    }

    public UserData getUser(String zuid)
    {
        UserData user = getCurrentUser();
        return user != null && user.getZuid().equals(zuid) ? user : null;
    }

    /** The single local account is chosen at once: it is signed in, given a new token, and the callback is answered. */
    public void presentAccountChooser(Activity activity, final IAMTokenCallback callback)
    {
        final String token;
        synchronized (this)
        {
            token = newToken();
            prefs.edit().putString(KEY_SIGNED_IN_ZUID, accountZuid()).putString(KEY_TOKEN, token).commit();
            currentUser = null;
        }
        onMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onTokenFetchInitiated();
                callback.onTokenFetchComplete(new IAMToken(token));
            }
        });
    }

    /** There is no browser sign-in to come back from, so the redirect screen just closes. */
    public void handleRedirection(Activity activity)
    {
        activity.finish();
    }

    /** No data centres here: every URL stays as it is. */
    public String transformURL(String url)
    {
        return url;
    }

    public void logoutAndRemoveCurrentUser(final OnLogoutListener listener)
    {
        final boolean wasSignedIn;
        synchronized (this)
        {
            wasSignedIn = isUserSignedIn();
            prefs.edit().remove(KEY_SIGNED_IN_ZUID).remove(KEY_TOKEN).commit();
            currentUser = null;
        }
        onMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (wasSignedIn)
                {
                    listener.onLogoutSuccess();
                }
                else
                {
                    listener.onLogoutFailed();
                }
            }
        });
    }

    /** The signed-in user's token, made anew when asked to or when none is kept; null once signed out. */
    synchronized String token(UserData user, boolean forceRefresh)
    {
        if (!isUserSignedIn() || !user.getZuid().equals(accountZuid()))
        {
            return null;
        }
        String token = prefs.getString(KEY_TOKEN, null);
        if (forceRefresh || token == null)
        {
            token = newToken();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static String newToken()
    {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
        {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    static void onMainThread(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
