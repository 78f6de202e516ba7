// Stand-in for the sign-in SDK's token callback: answered on the main thread; written from the app's callers.
package com.zoho.accounts.zohoaccounts;

public abstract class IAMTokenCallback
{
    public abstract void onTokenFetchInitiated();

    public abstract void onTokenFetchComplete(IAMToken iamToken);

    public abstract void onTokenFetchFailed(IAMErrorCodes iamErrorCodes);
}
