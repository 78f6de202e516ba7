// Stand-in for the map SDK's marker-group option (group type, shared icon, cluster zoom and radius): plain data; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

public class ZMarkersOption {

    public enum ZMarkerType {
        GROUP,
        HEATMAP,
        CLUSTER
    }

    private final ZMarkerType type;
    private Object icon;
    private ZMarker.ZMarkerIconType iconType;
    private String iconColor;
    private int zoom;
    private int radius;

    public ZMarkersOption(ZMarkerType type) {
        this(type, null, null);
    }

    public ZMarkersOption(ZMarkerType type, Object icon, ZMarker.ZMarkerIconType iconType) {
        this.type = type;
        this.icon = icon;
        this.iconType = iconType;
    }

    /** The icon every marker of the group takes, or null to keep each marker's own icon. */
    public Object getIcon() {
        return icon;
    }

    public ZMarker.ZMarkerIconType getIconType() {
        return iconType;
    }

    public void setIcon(Object icon, ZMarker.ZMarkerIconType iconType) {
        this.icon = icon;
        this.iconType = iconType;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
