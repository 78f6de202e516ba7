// Stand-in for the map SDK's marker model: keeps its id, position, icon, texts and label in memory; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

import com.zoho.maps.standin.GoogleObjects;

import java.util.concurrent.atomic.AtomicLong;

public class ZMarker {

    public enum ZMarkerIconType {
        Drawable,
        Bitmap
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private String markerId;
    private double lat;
    private double lon;
    private String snippet;
    private int markerSize;
    private Object icon;
    private ZMarkerIconType iconType;
    private String markerText;
    private String markerTextColor;
    private int markerTextSize;
    private LabelOptions markerLabelOptions;
    private Object nativeMarker;

    public ZMarker(String markerId, double lat, double lon) {
        this.markerId = markerId != null ? markerId : "zmarker_" + NEXT_ID.getAndIncrement();
        this.lat = lat;
        this.lon = lon;
    }

    /** A marker with a generated id. */
    public ZMarker(double lat, double lon) {
        this(null, lat, lon);
    }

    /** A marker placed at 0,0 until its position is set. */
    public ZMarker(String markerId) {
        this(markerId, 0.0, 0.0);
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public int getMarkerSize() {
        return markerSize;
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    /** A drawable resource id (Integer) or a Bitmap, as told by {@link #getIconType()}. */
    public Object getIcon() {
        return icon;
    }

    public ZMarkerIconType getIconType() {
        return iconType;
    }

    public void setIcon(Object icon, ZMarkerIconType iconType) {
        this.icon = icon;
        this.iconType = iconType;
    }

    public String getMarkerText() {
        return markerText;
    }

    public void setMarkerText(String markerText) {
        this.markerText = markerText;
    }

    public String getMarkerTextColor() {
        return markerTextColor;
    }

    public void setMarkerTextColor(String markerTextColor) {
        this.markerTextColor = markerTextColor;
    }

    public int getMarkerTextSize() {
        return markerTextSize;
    }

    public void setMarkerTextSize(int markerTextSize) {
        this.markerTextSize = markerTextSize;
    }

    public LabelOptions getMarkerLabelOptions() {
        return markerLabelOptions;
    }

    public void setMarkerLabelOptions(LabelOptions markerLabelOptions) {
        this.markerLabelOptions = markerLabelOptions;
    }

    /** The Google Maps Marker behind this marker. */
    public Object getNativeMarker() {
        if (nativeMarker == null) {
            nativeMarker = GoogleObjects.newMarker();
        }
        return nativeMarker;
    }

    @Override
    public String toString() {
        return "ZMarker{" + markerId + " @" + lat + "," + lon + (snippet != null ? " '" + snippet + "'" : "") + "}";
    }
}
