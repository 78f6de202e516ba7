// Stand-in for the map SDK's shape model (polygon or circle in metres, with stroke and fill style); the circle's outline is computed for real; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

import android.location.Location;

import com.zoho.maps.standin.Geo;

import java.util.ArrayList;
import java.util.List;

public class ZMapsShape {

    public enum ZMapsShapeType {
        POLYGON,
        CIRCLE
    }

    /** Points on a circle's outline. */
    private static final int CIRCLE_POINTS = 64;

    private final String zMapsShapeId;
    private final ZMapsShapeType shapeType;
    private final ArrayList<Location> coordinates;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private boolean fill;
    private int opacity;

    /** A polygon (or other shape type) through the given locations. */
    public ZMapsShape(String zMapsShapeId, ZMapsShapeType shapeType, List<Location> coordinates) {
        this.zMapsShapeId = zMapsShapeId;
        this.shapeType = shapeType;
        this.coordinates = new ArrayList<>(coordinates);
    }

    /** A circle of radiusInMeters around lat, lon. */
    public ZMapsShape(String zMapsShapeId, double lat, double lon, double radiusInMeters) {
        this.zMapsShapeId = zMapsShapeId;
        this.shapeType = ZMapsShapeType.CIRCLE;
        this.coordinates = Geo.circle(lat, lon, radiusInMeters, CIRCLE_POINTS);
    }

    public String getZMapsShapeId() {
        return zMapsShapeId;
    }

    /** A copy of the outline: the polygon's points, or the circle's outline. */
    public ArrayList<Location> getAsCoordinatesArray() {
        ArrayList<Location> copy = new ArrayList<>();
        for (Location l : coordinates) {
            copy.add(new Location(l));
        }
        return copy;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public boolean isFill() {
        return fill;
    }

    /** Same as {@link #isFill()}, for callers that read it as the property {@code fill}. */
    public boolean getFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    @Override
    public String toString() {
        return "ZMapsShape{" + zMapsShapeId + " " + shapeType + " " + coordinates.size() + " points}";
    }
}
