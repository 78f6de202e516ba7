// Stand-in for the sign-in SDK's photo errors: the two ways the photo fetch can fail here; written from the app's callers.
package com.zoho.accounts.zohoutil.coillib;

public enum ImageErrorCodes
{
    NO_PHOTO("The backend gives no photo_url for this user"),
    FETCH_FAILED("The photo could not be fetched or decoded");

    private final String description;

    ImageErrorCodes(String description)
    {
        this.description = description;
    }

    public Throwable getTrace()
    {
        return new Throwable(name() + ": " + description);
    }
}
