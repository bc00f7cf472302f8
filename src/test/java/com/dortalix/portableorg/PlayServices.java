package com.dortalix.portableorg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The test's part of Google Play services, which is not on the host: the fused location client
 * keeps the callback an app registers and delivers fixes to it, and the geocoder's backend answers
 * with the addresses a test gives.
 */
public class PlayServices {
    static LocationCallback callback;
    static Looper looper;
    static List<Address> addresses = new ArrayList<>();

    @Implements(LocationServices.class)
    public static class FusedLocation {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        if (method.getName().equals("requestLocationUpdates") && args[1] instanceof LocationCallback) {
                            callback = (LocationCallback) args[1];
                            looper = (Looper) args[2];
                        } else if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        } else if (method.getName().equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        }
                        return null;
                    });
        }
    }

    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(addresses);
        }
    }

    static Address address(String subLocality, String subAdminArea, String adminArea, String locality, String countryCode) {
        Address address = new Address(java.util.Locale.ENGLISH);
        address.setSubLocality(subLocality);
        address.setSubAdminArea(subAdminArea);
        address.setAdminArea(adminArea);
        address.setLocality(locality);
        address.setCountryCode(countryCode);
        return address;
    }

    /** A fix as Play services delivers it: a LocationResult on the looper the callback came with. */
    static void deliver(double latitude, double longitude) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationCallback target = callback;
        new Handler(looper).post(() -> target.onLocationResult(LocationResult.create(Collections.singletonList(fix))));
        shadowOf(looper).idle();
    }
}
