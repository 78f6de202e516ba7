// Stand-in for the map SDK's place-search options (address query, result count): plain data; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

public class ZMapsSearchOptions {

    private ZMapsAddress address;
    private int size = 10;

    public ZMapsAddress getAddress() {
        return address;
    }

    public void setAddress(ZMapsAddress address) {
        this.address = address;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
