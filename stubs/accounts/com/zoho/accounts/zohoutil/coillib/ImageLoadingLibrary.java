// Stand-in for the sign-in SDK's image loader: only the photo callback the app implements; the fetch itself is in UserData.getPhoto; written from the app's callers.
package com.zoho.accounts.zohoutil.coillib;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ImageLoadingLibrary
{
    public interface PhotoFetchCallback
    {
        void photoFetchInitiated(Drawable photo);

        void photoFetchComplete(Bitmap bitmap, boolean isProfileChanged);

        void photoFetchFailed(ImageErrorCodes error);
    }
}
