// Stand-in internal for the map SDK: Google Maps model objects (GoogleMap, Marker, Polyline, camera updates) backed by the in-memory camera instead of the Maps renderer.
package com.zoho.maps.standin;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds GoogleMap, Marker and Polyline objects on dynamic proxies of the Maps delegate
 * interfaces, so camera calls act on an in-memory MapCamera and any other delegate call returns
 * zero, false, an empty string or null. newGoogleMap runs initCameraUpdateFactory first, so
 * CameraUpdateFactory works without the Maps module.
 */
public final class GoogleObjects {

    private static boolean cameraFactoryReady;

    private GoogleObjects() {
    }

    /** A camera update as CameraUpdateFactory describes it: the factory method's name and arguments. */
    private static final class CameraOp {
        final String kind;
        final Object[] args;

        CameraOp(String kind, Object[] args) {
            this.kind = kind;
            this.args = args == null ? new Object[0] : args;
        }
    }

    /** Lets CameraUpdateFactory build updates without the Maps module; called before any GoogleMap is handed out. */
    public static synchronized void initCameraUpdateFactory() {
        if (cameraFactoryReady) {
            return;
        }
        ICameraUpdateFactoryDelegate delegate = (ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(
                GoogleObjects.class.getClassLoader(), new Class<?>[]{ICameraUpdateFactoryDelegate.class},
                (proxy, method, args) -> {
                    if (method.getReturnType() == IObjectWrapper.class) {
                        return ObjectWrapper.wrap(new CameraOp(method.getName(), args));
                    }
                    return defaultValue(method);
                });
        for (Method m : CameraUpdateFactory.class.getDeclaredMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (java.lang.reflect.Modifier.isStatic(m.getModifiers()) && p.length == 1 && p[0] == ICameraUpdateFactoryDelegate.class) {
                try {
                    m.setAccessible(true);
                    m.invoke(null, delegate);
                    cameraFactoryReady = true;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A GoogleMap whose camera calls act on the given camera. */
    public static GoogleMap newGoogleMap(MapCamera camera) {
        initCameraUpdateFactory();
        IProjectionDelegate projection = (IProjectionDelegate) Proxy.newProxyInstance(
                GoogleObjects.class.getClassLoader(), new Class<?>[]{IProjectionDelegate.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getVisibleRegion": {
                            int w = camera.width(), h = camera.height();
                            LatLng nearLeft = latLng(camera.fromScreen(0, h));
                            LatLng nearRight = latLng(camera.fromScreen(w, h));
                            LatLng farLeft = latLng(camera.fromScreen(0, 0));
                            LatLng farRight = latLng(camera.fromScreen(w, 0));
                            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                        }
                        case "fromScreenLocation": {
                            Point p = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                            return latLng(camera.fromScreen(p.x, p.y));
                        }
                        default:
                            // Unlike Google Maps, toScreenLocation and other projection calls
                            // return null or zero here.
                            return defaultValue(method);
                    }
                });
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(
                GoogleObjects.class.getClassLoader(), new Class<?>[]{IGoogleMapDelegate.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        // Unlike Google Maps, an animated move is applied at once, and a callback
                        // passed with a duration is never called.
                        case "moveCamera":
                        case "animateCamera":
                        case "animateCameraWithDurationAndCallback":
                            apply(camera, ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                            return null;
                        case "setPadding":
                            camera.setPadding((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
                            return null;
                        case "getProjection":
                            return projection;
                        case "addPolyline":
                            return newDelegate(Polyline.class);
                        default:
                            return defaultValue(method);
                    }
                });
        return new GoogleMap(delegate);
    }

    /** A Marker handle for a stand-in marker; its setters are accepted and change nothing that is drawn. */
    public static Marker newMarker() {
        return new Marker(newDelegate(Marker.class));
    }

    private static <T> T newDelegate(Class<?> modelClass) {
        Class<?> delegateType = modelClass.getConstructors()[0].getParameterTypes()[0];
        @SuppressWarnings("unchecked")
        T delegate = (T) Proxy.newProxyInstance(GoogleObjects.class.getClassLoader(), new Class<?>[]{delegateType},
                (proxy, method, args) -> {
                    if (method.getName().equals("equals") && args != null && args.length == 1) {
                        return proxy == args[0];
                    }
                    if (method.getName().equals("hashCode") && (args == null || args.length == 0)) {
                        return System.identityHashCode(proxy);
                    }
                    if (method.getReturnType() == boolean.class && args != null && args.length == 1 && delegateType.isInstance(args[0])) {
                        return proxy == args[0];
                    }
                    // Unlike Google Maps objects, getters return these defaults rather than the
                    // values set.
                    return defaultValue(method);
                });
        return delegate;
    }

    private static void apply(MapCamera camera, Object update) {
        if (!(update instanceof CameraOp)) {
            return;
        }
        CameraOp op = (CameraOp) update;
        Object[] a = op.args;
        // Any other factory method name leaves the camera unchanged, and bearing and tilt are
        // ignored, whereas Google Maps would apply them.
        switch (op.kind) {
            case "newCameraPosition": {
                CameraPosition p = (CameraPosition) a[0];
                camera.moveTo(p.target.latitude, p.target.longitude, p.zoom);
                break;
            }
            case "newLatLngBounds":
            // The width and height given to the sized form are ignored; the fit uses the view's
            // own size.
            case "newLatLngBoundsWithSize": {
                LatLngBounds b = (LatLngBounds) a[0];
                int pad = (Integer) a[a.length - 1];
                camera.fit(b.northeast.latitude, b.northeast.longitude, b.southwest.latitude, b.southwest.longitude, pad, pad, pad, pad, 21f);
                break;
            }
            case "zoomTo":
                camera.moveTo(camera.getLat(), camera.getLon(), (Float) a[0]);
                break;
            default:
                break;
        }
    }

    private static LatLng latLng(double[] ll) {
        return new LatLng(ll[0], ll[1]);
    }

    private static Object defaultValue(Method method) {
        Class<?> t = method.getReturnType();
        if (t == boolean.class) {
            return false;
        }
        if (t == int.class) {
            return 0;
        }
        if (t == long.class) {
            return 0L;
        }
        if (t == float.class) {
            return 0f;
        }
        if (t == double.class) {
            return 0.0;
        }
        if (t == String.class) {
            return "";
        }
        return null;
    }
}
