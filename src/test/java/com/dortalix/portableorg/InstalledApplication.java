package com.dortalix.portableorg;

import android.Manifest;

import org.robolectric.Shadows;

/**
 * The host's part of installing the app: Android grants the normal permissions that the manifest
 * asks for at install time, Robolectric does not, so they are granted here before
 * PortableOrgApplication starts. The runtime permissions stay ungranted until a user (a test)
 * grants them.
 */
public class InstalledApplication extends PortableOrgApplication {
    @Override
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION);
        super.onCreate();
    }
}
