// Stand-in for the map SDK's map (Google vendor): keeps markers, marker groups, shapes, routes, camera, style and padding in memory, computes fits, bounds and lasso hits for real, and calls the listeners the app registers; written from the app's callers.
package com.zoho.maps.zmaps_gmaps_sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.zoho.maps.standin.Geo;
import com.zoho.maps.standin.GoogleObjects;
import com.zoho.maps.standin.MapCamera;
import com.zoho.maps.standin.MapSurface;
import com.zoho.maps.standin.PlaceServer;
import com.zoho.maps.zmaps_bean.ZMapsBean;
import com.zoho.maps.zmaps_bean.model.BoundingBox;
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding;
import com.zoho.maps.zmaps_bean.model.CustomAnimation;
import com.zoho.maps.zmaps_bean.model.ZMapsAddress;
import com.zoho.maps.zmaps_bean.model.ZMapsShape;
import com.zoho.maps.zmaps_bean.model.ZMarker;
import com.zoho.maps.zmaps_bean.model.ZMarkersOption;
import com.zoho.maps.zmaps_bean.routing.RouteObject;
import com.zoho.maps.zmaps_bean.util.DrawingTool;
import com.zoho.maps.zmaps_bean.util.LocationPickerOptions;
import com.zoho.maps.zmaps_sdk.ZMapView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZMap extends ZMapsBean {

    private static final String CURRENT_LOCATION_MARKER_ID = "ZMapsCurrentLocationMarker";
    /** A fit never zooms in further than this, so fitting one point leaves a street-level view. */
    private static final float FIT_MAX_ZOOM = 18f;

    private final Activity activity;
    private final ZMapView zMapview;
    private final MapCamera camera = new MapCamera();
    private final Handler main = new Handler(Looper.getMainLooper());
    private com.zoho.maps.gmaps_sdk.ZMap mapObject;

    private final LinkedHashMap<String, ZMarker> markers = new LinkedHashMap<>();
    /** Marker id to the id of the marker collection (group) it was added in. */
    private final HashMap<String, String> markerGroups = new HashMap<>();
    private final LinkedHashMap<String, ZMapsShape> shapes = new LinkedHashMap<>();
    private final LinkedHashMap<String, RouteObject> routes = new LinkedHashMap<>();

    ZMapsListener.OnMarkerClickListener markerClickListener;
    ZMapsListener.OnMapLongPress longPressListener;
    ZMapsListener.OnCameraTouchListener cameraListener;

    private ZMapsCallback callback;
    private boolean mapLoaded;
    private final Runnable deliverMapReady = this::fireMapReady;
    private boolean cameraEventsPending;

    private int gMapStyle = com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP.value;
    private boolean trafficShown;
    private boolean rotateAllowed = true;
    private boolean scrollAllowed = true;
    private boolean zoomAllowed = true;
    private boolean tiltAllowed = true;
    private boolean compassAlwaysVisible;
    private final int[] attribution = new int[5];
    private int decimalDigitsLength = -1;
    private ZMarker currentLocationMarker;

    private ZMapsBean.OnLocationPickerChangeListener pickerListener;
    private LocationPickerOptions pickerOptions;
    private boolean pickerShown;

    /** A map drawn in the view whose id resource is named mapViewId in the activity's layout (a ZMapView there is used as it is). */
    public ZMap(String mapViewId, Activity activity, ZMapsSDK zMapsSDK) {
        this.activity = activity;
        View host = null;
        int id = activity.getResources().getIdentifier(mapViewId, "id", activity.getPackageName());
        if (id != 0) {
            host = activity.findViewById(id);
        }
        if (host instanceof ZMapView) {
            zMapview = (ZMapView) host;
        } else {
            zMapview = new ZMapView(activity);
            if (host instanceof ViewGroup) {
                ((ViewGroup) host).addView(zMapview, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        init();
    }

    /** A map drawn in mapView, which is put into container unless it already has a parent. */
    public ZMap(ViewGroup container, ZMapView mapView, Activity activity, ZMapsSDK zMapsSDK) {
        this.activity = activity;
        this.zMapview = mapView;
        if (mapView.getParent() == null) {
            container.addView(mapView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        init();
    }

    private void init() {
        GoogleObjects.initCameraUpdateFactory();
        camera.setView(zMapview);
        camera.setChangeListener(this::onCameraChanged);
        zMapview.setMapSurface(new Surface());
    }

    // ---- loading -------------------------------------------------------------------------------

    /** Loads the map; onMapReady follows on the main thread, as a renderer's would. */
    public void loadMap(ZMapsCallback callback) {
        this.callback = callback;
        main.removeCallbacks(deliverMapReady);
        main.post(deliverMapReady);
    }

    public boolean isMapLoaded() {
        return mapLoaded;
    }

    public Object getMapObject() {
        if (mapObject == null) {
            mapObject = new com.zoho.maps.gmaps_sdk.ZMap(GoogleObjects.newGoogleMap(camera), zMapview);
        }
        return mapObject;
    }

    public ZMapView getZMapview() {
        return zMapview;
    }

    /** The GoogleMap projection (a com.google.android.gms.maps.Projection) of this map's camera. */
    public Object getProjection() {
        GoogleMap gMap = ((com.zoho.maps.gmaps_sdk.ZMap) getMapObject()).getGMap();
        return gMap.getProjection();
    }

    // ---- markers -------------------------------------------------------------------------------

    public void addMarker(ZMarker zMarker) {
        addMarker(zMarker, false);
    }

    /** Adds (or replaces, by id) a marker outside any collection; fitToMarker moves the camera to it. */
    public void addMarker(ZMarker zMarker, boolean fitToMarker) {
        if (zMarker == null) {
            return;
        }
        putMarker(zMarker, null);
        if (fitToMarker) {
            fitToMarker(zMarker);
        }
        redraw();
    }

    public void addMarkers(ArrayList<ZMarker> zMarkers) {
        addMarkers(zMarkers, false);
    }

    /** Adds the markers one by one, taking them out of any collection they were in. */
    public void addMarkers(ArrayList<ZMarker> zMarkers, boolean fitToMarkers) {
        for (ZMarker m : zMarkers) {
            putMarker(m, null);
        }
        if (fitToMarkers) {
            fitToMarkers(zMarkers);
        }
        redraw();
    }

    public void addMarkers(String groupId, ArrayList<ZMarker> zMarkers, ZMarkersOption zMarkersOption) {
        addMarkers(groupId, zMarkers, zMarkersOption, false);
    }

    /** Adds the markers as the collection groupId; an option with an icon gives that icon to every one of them. */
    public void addMarkers(String groupId, ArrayList<ZMarker> zMarkers, ZMarkersOption zMarkersOption, boolean fitToMarkers) {
        for (ZMarker m : zMarkers) {
            applyOption(m, zMarkersOption);
            putMarker(m, groupId);
        }
        if (fitToMarkers) {
            fitToMarkers(zMarkers);
        }
        redraw();
    }

    public void updateMarker(ZMarker zMarker) {
        updateMarker(zMarker, false);
    }

    /** Stores the marker's new state under its id, keeping its collection. */
    public void updateMarker(ZMarker zMarker, boolean fitToMarker) {
        if (zMarker == null) {
            return;
        }
        putMarker(zMarker, markerGroups.get(zMarker.getMarkerId()));
        if (fitToMarker) {
            fitToMarker(zMarker);
        }
        redraw();
    }

    public void updateMarkerIcon(ZMarker zMarker, ZMarkersOption zMarkersOption) {
        applyOption(zMarker, zMarkersOption);
        updateMarker(zMarker, false);
    }

    public void updateMarkerIcons(ArrayList<ZMarker> zMarkers, ZMarkersOption zMarkersOption) {
        for (ZMarker m : zMarkers) {
            updateMarkerIcon(m, zMarkersOption);
        }
    }

    public ZMarker getMarker(String markerId) {
        return markers.get(markerId);
    }

    /** Every marker on the map, in the order added (a copy). */
    public ArrayList<ZMarker> getAllMarkers() {
        return new ArrayList<>(markers.values());
    }

    /** The markers of the collection groupId (empty when there are none). */
    public ArrayList<ZMarker> getMarkersWithinMarkerCollection(String groupId) {
        ArrayList<ZMarker> list = new ArrayList<>();
        for (Map.Entry<String, ZMarker> e : markers.entrySet()) {
            if (groupId != null && groupId.equals(markerGroups.get(e.getKey()))) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    /** The markers whose position lies inside the shape's outline. */
    public ArrayList<ZMarker> getMarkersWithinShape(ZMapsShape zMapsShape) {
        ArrayList<ZMarker> inside = new ArrayList<>();
        if (zMapsShape == null) {
            return inside;
        }
        List<Location> ring = zMapsShape.getAsCoordinatesArray();
        for (ZMarker m : markers.values()) {
            if (Geo.inPolygon(m.getLat(), m.getLon(), ring)) {
                inside.add(m);
            }
        }
        return inside;
    }

    public void removeMarker(String markerId) {
        if (markerId == null) {
            return;
        }
        markers.remove(markerId);
        markerGroups.remove(markerId);
        if (currentLocationMarker != null && markerId.equals(currentLocationMarker.getMarkerId())) {
            currentLocationMarker = null;
        }
        redraw();
    }

    public void removeMarkers(ArrayList<String> markerIds) {
        for (String id : markerIds) {
            removeMarker(id);
        }
    }

    /** Removes every marker of the collection groupId. */
    public void removeMarkers(String groupId) {
        for (ZMarker m : getMarkersWithinMarkerCollection(groupId)) {
            removeMarker(m.getMarkerId());
        }
    }

    private void putMarker(ZMarker m, String groupId) {
        markers.put(m.getMarkerId(), m);
        if (groupId != null) {
            markerGroups.put(m.getMarkerId(), groupId);
        } else {
            markerGroups.remove(m.getMarkerId());
        }
    }

    private static void applyOption(ZMarker m, ZMarkersOption option) {
        if (option != null && option.getIcon() != null) {
            m.setIcon(option.getIcon(), option.getIconType() != null ? option.getIconType() : ZMarker.ZMarkerIconType.Drawable);
        }
    }

    // ---- shapes and routes ---------------------------------------------------------------------

    public void addShape(ZMapsShape zMapsShape) {
        addShape(zMapsShape, false);
    }

    public void addShape(ZMapsShape zMapsShape, boolean fitToShape) {
        if (zMapsShape == null) {
            return;
        }
        shapes.put(zMapsShape.getZMapsShapeId(), zMapsShape);
        if (fitToShape) {
            fitToShape(zMapsShape, null, null);
        }
        redraw();
    }

    public void removeShape(String shapeId) {
        shapes.remove(shapeId);
        redraw();
    }

    public ZMapsShape getShape(String shapeId) {
        return shapes.get(shapeId);
    }

    public ArrayList<ZMapsShape> getAllShapes() {
        return new ArrayList<>(shapes.values());
    }

    /** Adds the route's line and its origin, destination and stop markers. */
    public void addRoute(RouteObject routeObject) {
        routes.put(String.valueOf(routeObject.getRouteId()), routeObject);
        for (ZMarker m : routeMarkers(routeObject)) {
            if (m.getMarkerSize() == 0 && routeObject.getMarkerSize() != 0
                    && (m == routeObject.getOrigin() || m == routeObject.getDestination())) {
                m.setMarkerSize(routeObject.getMarkerSize());
            }
            putMarker(m, null);
        }
        redraw();
    }

    public void addRoutes(String groupId, ArrayList<RouteObject> routeObjects) {
        for (RouteObject r : routeObjects) {
            addRoute(r);
        }
    }

    /** Removes the route with this id and its markers. */
    public void removeRoute(String routeId) {
        RouteObject r = routes.remove(routeId);
        if (r != null) {
            for (ZMarker m : routeMarkers(r)) {
                removeMarker(m.getMarkerId());
            }
        }
        redraw();
    }

    private static List<ZMarker> routeMarkers(RouteObject r) {
        List<ZMarker> list = new ArrayList<>();
        if (r.getOrigin() != null) {
            list.add(r.getOrigin());
        }
        list.addAll(r.getMarkerList());
        if (r.getDestination() != null) {
            list.add(r.getDestination());
        }
        return list;
    }

    /** Removes every marker, shape and route; the current-location marker stays when exemptCurrentLocation is true. */
    public void clearMap(boolean exemptCurrentLocation) {
        ZMarker keep = exemptCurrentLocation && currentLocationMarker != null ? markers.get(currentLocationMarker.getMarkerId()) : null;
        markers.clear();
        markerGroups.clear();
        shapes.clear();
        routes.clear();
        if (keep != null) {
            markers.put(keep.getMarkerId(), keep);
        } else {
            currentLocationMarker = null;
        }
        redraw();
    }

    // ---- camera --------------------------------------------------------------------------------

    public void fitToBounds(double maxLat, double maxLon, double minLat, double minLon) {
        fitToBounds(maxLat, maxLon, minLat, minLon, null, false);
    }

    public void fitToBounds(double maxLat, double maxLon, double minLat, double minLon, BoundingBoxPadding padding, boolean animate) {
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{maxLat, maxLon});
        pts.add(new double[]{minLat, minLon});
        fitPoints(pts, padding);
    }

    public void fitToMarker(ZMarker zMarker) {
        fitToMarker(zMarker, null, false);
    }

    public void fitToMarker(ZMarker zMarker, BoundingBoxPadding padding, boolean animate) {
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{zMarker.getLat(), zMarker.getLon()});
        fitPoints(pts, padding);
    }

    public void fitToMarkers(List<ZMarker> zMarkers) {
        fitToMarkers(zMarkers, null, null);
    }

    public void fitToMarkers(List<ZMarker> zMarkers, BoundingBoxPadding padding, CustomAnimation customAnimation) {
        List<double[]> pts = new ArrayList<>();
        for (ZMarker m : zMarkers) {
            pts.add(new double[]{m.getLat(), m.getLon()});
        }
        fitPoints(pts, padding);
    }

    public void fitToShape(ZMapsShape zMapsShape, BoundingBoxPadding padding, CustomAnimation customAnimation) {
        List<ZMapsShape> one = new ArrayList<>();
        one.add(zMapsShape);
        fitToShapes(one, padding, customAnimation);
    }

    public void fitToShapes(List<? extends ZMapsShape> zMapsShapes, BoundingBoxPadding padding, CustomAnimation customAnimation) {
        List<double[]> pts = new ArrayList<>();
        for (ZMapsShape s : zMapsShapes) {
            for (Location l : s.getAsCoordinatesArray()) {
                pts.add(new double[]{l.getLatitude(), l.getLongitude()});
            }
        }
        fitPoints(pts, padding);
    }

    public void fitToCoordinates(List<Location> coordinates, BoundingBoxPadding padding, boolean animate) {
        fitPoints(points(coordinates), padding);
    }

    public void fitToCoordinates(List<Location> coordinates, BoundingBoxPadding padding, CustomAnimation customAnimation) {
        fitPoints(points(coordinates), padding);
    }

    public void fitToRouteObject(RouteObject routeObject, BoundingBoxPadding padding, boolean animate) {
        List<RouteObject> one = new ArrayList<>();
        one.add(routeObject);
        fitToRouteObjects(one, padding, animate);
    }

    /** Fits the routes' lines and markers. */
    public void fitToRouteObjects(List<RouteObject> routeObjects, BoundingBoxPadding padding, boolean animate) {
        List<double[]> pts = new ArrayList<>();
        if (routeObjects != null) {
            for (RouteObject r : routeObjects) {
                pts.addAll(Geo.decodePolyline(r.getPolyline()));
                for (ZMarker m : routeMarkers(r)) {
                    pts.add(new double[]{m.getLat(), m.getLon()});
                }
            }
        }
        fitPoints(pts, padding);
    }

    private static List<double[]> points(List<Location> coordinates) {
        List<double[]> pts = new ArrayList<>();
        if (coordinates != null) {
            for (Location l : coordinates) {
                if (l != null) {
                    pts.add(new double[]{l.getLatitude(), l.getLongitude()});
                }
            }
        }
        return pts;
    }

    private void fitPoints(List<double[]> pts, BoundingBoxPadding padding) {
        double[] b = Geo.bounds(pts);
        if (b == null) {
            return;
        }
        int l = 0, t = 0, r = 0, btm = 0;
        if (padding != null) {
            l = padding.getPaddingLeft();
            t = padding.getPaddingTop();
            r = padding.getPaddingRight();
            btm = padding.getPaddingBottom();
        }
        camera.fit(b[0], b[1], b[2], b[3], l, t, r, btm, FIT_MAX_ZOOM);
    }

    public void animateToCenter(Double lat, Double lon, int zoom) {
        if (lat != null && lon != null) {
            camera.moveTo(lat, lon, zoom);
        }
    }

    public void animateToCenter(Double lat, Double lon, int zoom, CustomAnimation customAnimation) {
        animateToCenter(lat, lon, zoom);
    }

    public void moveCamera(double lat, double lon, int zoom) {
        camera.moveTo(lat, lon, zoom);
    }

    public void setCenter(double lat, double lon) {
        camera.moveTo(lat, lon, camera.getZoom());
    }

    public void setZoom(int zoom) {
        camera.moveTo(camera.getLat(), camera.getLon(), zoom);
    }

    public float getCurrentZoom() {
        return camera.getZoom();
    }

    public float getMinZoom() {
        return camera.getMinZoom();
    }

    public void setMinZoom(float minZoom) {
        camera.setMinZoom(minZoom);
    }

    /** What the camera shows now. */
    public BoundingBox getCurrentBounds() {
        double[] b = camera.visibleBounds();
        return new BoundingBox(round(b[0]), round(b[1]), round(b[2]), round(b[3]));
    }

    /** The map locations of screen points (pixels from the map view's top left). */
    public ArrayList<Location> getLocationListFromScreenCoordinates(ArrayList<PointF> screenCoordinates) {
        ArrayList<Location> list = new ArrayList<>();
        for (PointF p : screenCoordinates) {
            double[] ll = camera.fromScreen(p.x, p.y);
            list.add(Geo.location(round(ll[0]), round(ll[1])));
        }
        return list;
    }

    public int getDecimalDigitsLength() {
        return decimalDigitsLength;
    }

    /** Coordinates the map computes (screen points, bounds, picker centre) are rounded to this many decimals. */
    public void setDecimalDigitsLength(int decimalDigitsLength) {
        this.decimalDigitsLength = decimalDigitsLength;
    }

    private double round(double v) {
        return Geo.round(v, decimalDigitsLength);
    }

    // ---- style and controls --------------------------------------------------------------------

    public int getGMapStyle() {
        return gMapStyle;
    }

    public void setGMapStyle(com.zoho.maps.gmaps_sdk.ZMap.GMapStyle style) {
        gMapStyle = style.value;
        redraw();
    }

    public void showTraffic(boolean show) {
        trafficShown = show;
    }

    public void allowRotate(boolean allow) {
        rotateAllowed = allow;
    }

    public void allowScroll(boolean allow) {
        scrollAllowed = allow;
    }

    public void allowZoom(boolean allow) {
        zoomAllowed = allow;
    }

    public void allowTilt(boolean allow) {
        tiltAllowed = allow;
    }

    public void setCompassAlwaysVisible(boolean visible) {
        compassAlwaysVisible = visible;
    }

    /** Where the map's attribution logo sits: gravity and left, top, right, bottom margins. */
    public void repositionAttribution(int gravity, int left, int top, int right, int bottom) {
        attribution[0] = gravity;
        attribution[1] = left;
        attribution[2] = top;
        attribution[3] = right;
        attribution[4] = bottom;
    }

    // ---- current location ----------------------------------------------------------------------

    /** Shows the device's last known location (when permission allows one) as the current-location marker. */
    public void showCurrentLocation() {
        Location last = lastKnownLocation();
        if (last == null) {
            return;
        }
        ZMarker m = new ZMarker(CURRENT_LOCATION_MARKER_ID, last.getLatitude(), last.getLongitude());
        currentLocationMarker = m;
        putMarker(m, null);
        redraw();
    }

    public void hideCurrentLocation() {
        if (currentLocationMarker != null) {
            removeMarker(currentLocationMarker.getMarkerId());
        }
        currentLocationMarker = null;
    }

    public ZMarker getCurrentLocationMarker() {
        return currentLocationMarker;
    }

    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    // ---- location picker -----------------------------------------------------------------------

    public void initLocationPicker(ZMapsBean.OnLocationPickerChangeListener listener, LocationPickerOptions options) {
        this.pickerListener = listener;
        this.pickerOptions = options;
    }

    /** Shows the picker pin at the camera centre (first moving to the device location when the options ask for it). */
    public void showLocationPicker() {
        pickerShown = true;
        Location last = pickerOptions != null && pickerOptions.isDefaultToCurrentLocation() ? lastKnownLocation() : null;
        if (last != null) {
            camera.moveTo(last.getLatitude(), last.getLongitude(), camera.getZoom());
        } else {
            main.post(this::notifyPicker);
        }
        redraw();
    }

    public void moveLocationPickerTo(Location location) {
        if (location != null) {
            camera.moveTo(location.getLatitude(), location.getLongitude(), camera.getZoom());
        }
    }

    /** Where the picker pin points: the camera centre. */
    public Location getMapCenterForLocationPicker() {
        return Geo.location(round(camera.getLat()), round(camera.getLon()));
    }

    private void notifyPicker() {
        if (!pickerShown || pickerListener == null) {
            return;
        }
        Location center = getMapCenterForLocationPicker();
        if (pickerOptions != null && pickerOptions.isReturnPickedLocationAddress()) {
            PlaceServer.nearest(center.getLatitude(), center.getLongitude(), new PlaceServer.Answer() {
                @Override
                public void onPlaces(JSONObject body) {
                    ZMapsAddress address = new ZMapsAddress();
                    try {
                        address.setQuery(PlaceServer.toResult(body).getJSONArray("result").getJSONObject(0).getString("label"));
                    } catch (org.json.JSONException e) {
                        address = null;
                    }
                    pickerListener.onLocationPickerPositionChanged(center, address);
                }

                @Override
                public void onError(int statusCode, String reason) {
                    pickerListener.onLocationPickerPositionChanged(center, null);
                }
            });
        } else {
            pickerListener.onLocationPickerPositionChanged(center, null);
        }
    }

    // ---- events --------------------------------------------------------------------------------

    private void onCameraChanged() {
        redraw();
        if (cameraEventsPending) {
            return;
        }
        cameraEventsPending = true;
        main.post(() -> {
            cameraEventsPending = false;
            if (cameraListener != null) {
                cameraListener.onCameraMoveStarted(this);
                cameraListener.onCameraMove(this);
                cameraListener.onCameraIdle(this);
            }
            notifyPicker();
        });
    }

    private void redraw() {
        zMapview.invalidate();
    }

    // ---- test hooks (the start command's optional steps and tests act on the map through these) --

    /** Test hook: delivers onMapReady to the loadMap callback now instead of on the next main-loop turn. */
    public void fireMapReady() {
        main.removeCallbacks(deliverMapReady);
        mapLoaded = true;
        if (callback != null) {
            callback.onMapReady(this);
        }
    }

    /** Test hook: a long press on the map at lat, lon, as the registered OnMapLongPress gets it. */
    public void longPressAt(double lat, double lon) {
        if (longPressListener != null) {
            longPressListener.onMapLongPress(this, lat, lon);
        }
    }

    /** Test hook: a tap on the marker with this id; false when there is no such marker. */
    public boolean clickMarker(String markerId) {
        ZMarker m = markers.get(markerId);
        if (m == null) {
            return false;
        }
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(this, m);
        }
        return true;
    }

    /** Test hook: the user drags or zooms the camera to lat, lon, zoom; camera move and idle follow on the main thread. */
    public void moveCameraByUser(double lat, double lon, float zoom) {
        camera.moveTo(lat, lon, zoom);
    }

    /** Test hook: traces a lasso through the given {lat, lon} points on the drawing tool now on screen; false when none is. */
    public boolean drawLasso(double[]... latLons) {
        DrawingTool tool = findDrawingTool(activity.getWindow().getDecorView());
        if (tool == null || latLons.length == 0) {
            return false;
        }
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= latLons.length; i++) {
            double[] ll = latLons[Math.min(i, latLons.length - 1)];
            double[] xy = camera.toScreen(ll[0], ll[1]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == latLons.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(down, down + i * 16L, action, (float) xy[0], (float) xy[1], 0);
            tool.dispatchTouchEvent(ev);
            ev.recycle();
        }
        return true;
    }

    private static DrawingTool findDrawingTool(View v) {
        if (v instanceof DrawingTool && v.isShown()) {
            return (DrawingTool) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                DrawingTool t = findDrawingTool(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    // ---- drawing of the map view ---------------------------------------------------------------

    private final class Surface implements MapSurface {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas, int width, int height) {
            boolean satellite = gMapStyle != com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP.value;
            canvas.drawColor(satellite ? Color.rgb(46, 61, 48) : Color.rgb(232, 236, 230));
            float density = zMapview.getResources().getDisplayMetrics().density;
            for (ZMapsShape s : shapes.values()) {
                Path path = new Path();
                boolean first = true;
                for (Location l : s.getAsCoordinatesArray()) {
                    double[] xy = camera.toScreen(l.getLatitude(), l.getLongitude());
                    if (first) {
                        path.moveTo((float) xy[0], (float) xy[1]);
                        first = false;
                    } else {
                        path.lineTo((float) xy[0], (float) xy[1]);
                    }
                }
                path.close();
                if (s.isFill()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(s.getFillColor());
                    paint.setAlpha(60);
                    canvas.drawPath(path, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(s.getStrokeColor());
                paint.setStrokeWidth(Math.max(1f, s.getStrokeWidth()) * density);
                canvas.drawPath(path, paint);
            }
            for (RouteObject r : routes.values()) {
                Path path = new Path();
                boolean first = true;
                for (double[] p : Geo.decodePolyline(r.getPolyline())) {
                    double[] xy = camera.toScreen(p[0], p[1]);
                    if (first) {
                        path.moveTo((float) xy[0], (float) xy[1]);
                        first = false;
                    } else {
                        path.lineTo((float) xy[0], (float) xy[1]);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(r.getRouteOptions() != null ? r.getRouteOptions().getColor() : Color.BLUE);
                paint.setStrokeWidth(r.getRouteOptions() != null ? Math.max(1, r.getRouteOptions().getWidth()) : 4 * density);
                canvas.drawPath(path, paint);
            }
            paint.setTextSize(11 * density);
            for (ZMarker m : markers.values()) {
                double[] xy = camera.toScreen(m.getLat(), m.getLon());
                float x = (float) xy[0], y = (float) xy[1];
                if (x < -50 || y < -50 || x > width + 50 || y > height + 50) {
                    continue;
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(m == currentLocationMarker ? Color.rgb(66, 133, 244) : Color.rgb(219, 68, 55));
                canvas.drawCircle(x, y, 6 * density, paint);
                String text = m.getMarkerLabelOptions() != null ? m.getMarkerLabelOptions().getText() : m.getSnippet();
                if (text != null && !text.trim().isEmpty()) {
                    paint.setColor(satellite ? Color.WHITE : Color.BLACK);
                    canvas.drawText(text.trim(), x + 8 * density, y + 4 * density, paint);
                }
            }
            if (pickerShown) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(Color.BLACK);
                double[] c = camera.toScreen(camera.getLat(), camera.getLon());
                canvas.drawCircle((float) c[0], (float) c[1], 10 * density, paint);
            }
        }
    }
}
