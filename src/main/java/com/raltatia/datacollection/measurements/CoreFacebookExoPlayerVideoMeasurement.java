package com.raltatia.datacollection.measurements;

import android.net.ConnectivityManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.permissions.PermissionsManager;
import com.raltatia.sdk.current.common.measurements.videotest.ResourceGetter;
import com.raltatia.sdk.current.common.measurements.videotest.facebook.FacebookResourceGetter;
import com.raltatia.sdk.current.common.network.NetworkResource;
import com.raltatia.sdk.current.common.utils.NetworkDetector;

/**
 * Video test on a Facebook video page. The URL pattern has one %s slot for the resource value.
 */
public class CoreFacebookExoPlayerVideoMeasurement extends CoreResourceVideoMeasurement {
    public CoreFacebookExoPlayerVideoMeasurement() {
        super("https://www.facebook.com/facebook/videos/%s");
    }

    @Override // com.raltatia.datacollection.measurements.CoreResourceVideoMeasurement
    public ResourceGetter createResourceGetter(String str) {
        // Network detection needs the permissions singleton and the ConnectivityManager from the
        // SDK's application context. "connectivity" is the system service name for it.
        return new FacebookResourceGetter(new NetworkDetector(PermissionsManager.SingletonHolder.INSTANCE, (ConnectivityManager) RaltaTiaNdcSdk.appContext.getSystemService("connectivity")), new NetworkResource(), str);
    }

    @Override // com.raltatia.datacollection.measurements.CoreResourceVideoMeasurement
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST;
    }

    @Override // com.raltatia.datacollection.measurements.CoreResourceVideoMeasurement
    public String getVideoServiceName() {
        return "FACEBOOK";
    }
}
