// Stand-in for the map SDK's address model: the free-text query of a place search (and, for a picked location, the nearest place's label); written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

public class ZMapsAddress {

    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return "ZMapsAddress{" + query + "}";
    }
}
