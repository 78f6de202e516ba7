// Stand-in internal for the map SDK: the camera (centre, zoom, padding, viewport) and its Web-Mercator projection, kept in memory.
package com.zoho.maps.standin;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

public final class MapCamera {

    private static final double MAX_LAT = 85.05112878;

    private double lat;
    private double lon;
    private float zoom = 2f;
    private float minZoom = 2f;
    private float maxZoom = 21f;
    /** Map padding (left, top, right, bottom) in pixels: the camera target sits at the centre of the padded area. */
    private final int[] padding = new int[4];
    private View view;
    private Runnable changeListener;

    public void setView(View view) {
        this.view = view;
    }

    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getZoom() {
        return zoom;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
        if (zoom < minZoom) {
            moveTo(lat, lon, minZoom);
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public int width() {
        if (view != null && view.getWidth() > 0) {
            return view.getWidth();
        }
        return metrics().widthPixels;
    }

    public int height() {
        if (view != null && view.getHeight() > 0) {
            return view.getHeight();
        }
        return metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        if (view != null) {
            return view.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    private double worldSize(double z) {
        float density = metrics().density;
        return 256.0 * (density > 0 ? density : 1f) * Math.pow(2, z);
    }

    private static double mercX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double la = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        double s = Math.sin(Math.toRadians(la));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double unMercX(double x) {
        return x * 360.0 - 180.0;
    }

    private static double unMercY(double y) {
        return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    /** Screen position (pixels from the view's top left) of the camera target. */
    private double[] targetPixel() {
        double w = width(), h = height();
        return new double[]{padding[0] + (w - padding[0] - padding[2]) / 2.0, padding[1] + (h - padding[1] - padding[3]) / 2.0};
    }

    /** Screen pixel {x, y} of a location. */
    public double[] toScreen(double pLat, double pLon) {
        double ws = worldSize(zoom);
        double[] t = targetPixel();
        return new double[]{t[0] + (mercX(pLon) - mercX(lon)) * ws, t[1] + (mercY(pLat) - mercY(lat)) * ws};
    }

    /** Location {lat, lon} of a screen pixel. */
    public double[] fromScreen(double x, double y) {
        double ws = worldSize(zoom);
        double[] t = targetPixel();
        double mx = mercX(lon) + (x - t[0]) / ws;
        double my = mercY(lat) + (y - t[1]) / ws;
        mx = Math.max(0, Math.min(1, mx));
        my = Math.max(0, Math.min(1, my));
        return new double[]{unMercY(my), unMercX(mx)};
    }

    /** What the viewport shows: {maxLat, maxLon, minLat, minLon}. */
    public double[] visibleBounds() {
        double[] topLeft = fromScreen(0, 0);
        double[] bottomRight = fromScreen(width(), height());
        return new double[]{topLeft[0], bottomRight[1], bottomRight[0], topLeft[1]};
    }

    /** Moves the camera; a change of position or zoom is reported to the change listener. */
    public void moveTo(double newLat, double newLon, float newZoom) {
        float z = Math.max(minZoom, Math.min(maxZoom, newZoom));
        double la = Math.max(-MAX_LAT, Math.min(MAX_LAT, newLat));
        double lo = ((newLon + 540.0) % 360.0) - 180.0;
        if (newLon == 180.0) {
            lo = 180.0;
        }
        boolean changed = la != lat || lo != lon || z != zoom;
        lat = la;
        lon = lo;
        zoom = z;
        if (changed && changeListener != null) {
            changeListener.run();
        }
    }

    /** Zoom and centre that show the bounds inside the viewport less the given padding (pixels), zooming in no further than maxFitZoom. */
    public void fit(double maxLat, double maxLon, double minLat, double minLon, int left, int top, int right, int bottom, float maxFitZoom) {
        double w = Math.max(1, width() - left - right);
        double h = Math.max(1, height() - top - bottom);
        double dx = Math.abs(mercX(maxLon) - mercX(minLon));
        double dy = Math.abs(mercY(minLat) - mercY(maxLat));
        double base = worldSize(0);
        double zx = dx > 0 ? log2(w / (dx * base)) : maxZoom;
        double zy = dy > 0 ? log2(h / (dy * base)) : maxZoom;
        float z = (float) Math.max(minZoom, Math.min(Math.min(maxZoom, maxFitZoom), Math.min(zx, zy)));
        // The bounds' centre goes to the centre of the padded area, which sits off the viewport's own
        // centre by half the difference of the opposite paddings.
        double cx = (mercX(maxLon) + mercX(minLon)) / 2.0;
        double cy = (mercY(maxLat) + mercY(minLat)) / 2.0;
        double ws = worldSize(z);
        double[] t = targetPixel();
        double offX = (left + (width() - left - right) / 2.0) - t[0];
        double offY = (top + (height() - top - bottom) / 2.0) - t[1];
        moveTo(unMercY(cy - offY / ws), unMercX(cx - offX / ws), z);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
