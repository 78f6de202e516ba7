// Stand-in for the sign-in SDK's error codes: the ones the app tells apart; written from the app's callers.
package com.zoho.accounts.zohoaccounts;

public enum IAMErrorCodes
{
    NETWORK_ERROR("Network error"),
    general_error("General error"),
    refresh_token_limit_reached("Sign-in limit reached");

    private final String description;

    IAMErrorCodes(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public Throwable getTrace()
    {
        return new Throwable(name() + ": " + description);
    }
}
