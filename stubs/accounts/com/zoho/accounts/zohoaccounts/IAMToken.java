// Stand-in for the sign-in SDK's access token: the locally made token text; written from the app's callers.
package com.zoho.accounts.zohoaccounts;

public class IAMToken
{
    private final String token;

    IAMToken(String token)
    {
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }
}
