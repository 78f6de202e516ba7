// Stand-in for the map SDK's location-permission helper: asks Android for the location permissions and reports the answer to its listener; written from the app's callers.
package com.zoho.maps.zmaps_bean.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Map;

public class ZMapsPermissionsManager {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final ZMapsPermissionListener listener;

    public ZMapsPermissionsManager(ZMapsPermissionListener listener) {
        this.listener = listener;
    }

    /** Reports true at once (on the main thread) when granted; otherwise asks the user and reports the answer. */
    public void requestLocationPermissions(AppCompatActivity activity) {
        boolean granted = false;
        for (String p : LOCATION_PERMISSIONS) {
            granted |= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPermissionResult(true));
            return;
        }
        final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register(
                "zmaps_location_permission_" + System.identityHashCode(this),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    boolean any = false;
                    for (Boolean b : result.values()) {
                        any |= Boolean.TRUE.equals(b);
                    }
                    holder[0].unregister();
                    listener.onPermissionResult(any);
                });
        holder[0].launch(LOCATION_PERMISSIONS);
    }
}
