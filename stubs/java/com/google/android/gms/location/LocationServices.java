// Stand-in for the location library's entry point (LocationServices): the fused location provider runs inside
// Google's services, which can't be reached here. The fused client it hands out answers from the device's own
// LocationManager (its providers' last fixes and their updates); the API and the geofencing client stay the
// served library's.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.location.zzbi;
import com.google.android.gms.internal.location.zzct;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = zzbi.zzb;

    private static final Map<LocationCallback, List<LocationListener>> updates = new HashMap<>();

    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new zzct(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class},
                (proxy, method, args) -> {
                    // Any other client method, such as getCurrentLocation, throws
                    // UnsupportedOperationException here, unlike the library.
                    switch (method.getName()) {
                        case "getLastLocation":
                            return Tasks.forResult(lastLocation(manager));
                        case "requestLocationUpdates":
                            // Only the request, callback and looper form is handled; the library's
                            // executor and PendingIntent forms fail here on the casts.
                            requestUpdates(manager, (LocationRequest) args[0], (LocationCallback) args[1], (Looper) args[2]);
                            return Tasks.forResult(null);
                        case "removeLocationUpdates":
                            removeUpdates(manager, (LocationCallback) args[0]);
                            return Tasks.forResult(null);
                        case "toString":
                            return "FusedLocationProviderClient(stand-in)";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /** The newest of the enabled providers' last fixes, or null when none has one. */
    private static Location lastLocation(LocationManager manager) {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static synchronized void requestUpdates(LocationManager manager, LocationRequest request, LocationCallback callback, Looper looper) {
        removeUpdates(manager, callback);
        List<LocationListener> listeners = new ArrayList<>();
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(List.of(location)));
            // Only the request's interval is read; its priority and other settings are ignored,
            // and each provider's fixes arrive separately, not fused as in the library.
            manager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener, looper != null ? looper : Looper.getMainLooper());
            listeners.add(listener);
        }
        updates.put(callback, listeners);
    }

    private static synchronized void removeUpdates(LocationManager manager, LocationCallback callback) {
        List<LocationListener> listeners = updates.remove(callback);
        if (listeners != null) {
            for (LocationListener listener : listeners) {
                manager.removeUpdates(listener);
            }
        }
    }
}
