// Stand-in for the map SDK's settings object (map vendor, API keys): plain data; written from the app's callers.
package com.zoho.maps.zmaps_bean;

import android.content.Context;

public class ZMapsSDK {

    public enum ZMapsVendor {
        GOOGLE(1);

        public final int value;

        ZMapsVendor(int value) {
            this.value = value;
        }
    }

    private int mapVendor = ZMapsVendor.GOOGLE.value;
    private String apiKey;
    private String gMapsApiKey;

    public int getMapVendor() {
        return mapVendor;
    }

    public void setMapVendor(ZMapsVendor vendor) {
        this.mapVendor = vendor.value;
    }

    public void setApiKey(Context context, String apiKey) {
        this.apiKey = apiKey;
    }

    public void setGMapsApiKey(Context context, String gMapsApiKey) {
        this.gMapsApiKey = gMapsApiKey;
    }
}
