package com.raltatia.datacollection.configurations;

import android.content.Context;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.exceptions.ExceptionsInterface;
import com.raltatia.datacollection.measurements.base.LocationDataStoreFactory;
import com.raltatia.datacollection.measurements.base.TimeFixedLocation;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.measurements.invariable.SemiVariable;
import com.raltatia.sdk.current.common.utils.TrafficStatTagger;

import h.c0;
import h.t;
import h.w;
import h.z;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the remote configuration in one blocking call, building the URL from the data endpoint
 * and installation details and sending the client credentials as headers.
 */
public class ConfigRepositoryImpl implements ConfigurationRepository {

    public final ExceptionsInterface exceptions;
    public final NetworkConfig networkConfig;
    public final Context context;
    public final Installation installation;

    public ConfigRepositoryImpl(Context context, ExceptionsInterface exceptions, NetworkConfig networkConfig, Installation installation) {
        this.exceptions = exceptions;
        this.networkConfig = networkConfig;
        this.context = context;
        this.installation = installation;
    }

    @Override // com.raltatia.datacollection.configurations.ConfigurationRepository
    public ResponseWrapper fetchConfig() throws IOException, NullPointerException {
        int installType = this.installation.getInstallType();
        t url;
        // Only install types 1 to 4 also send the device id, its time and the last stored
        // location; every other type sends just the shared parameters from getUrlBuilder.
        if (installType != 1 && installType != 2 && installType != 3 && installType != 4) {
            // getUrlBuilder returns null for an endpoint it cannot parse, and calling c() on that
            // throws the NullPointerException this method declares.
            url = getUrlBuilder(this.exceptions.getDataEndpoint()).c();
        } else {
            // These install types also send the device id and the last known location
            t.a urlBuilder = getUrlBuilder(this.exceptions.getDataEndpoint());
            Installation.Invariant invariant = Installation.Invariant.DEVICE_ID_TIME;
            urlBuilder.b(invariant.getName().toLowerCase(), this.installation.getInvariantValue(invariant));
            Installation.Invariant invariant2 = Installation.Invariant.DEVICE_ID;
            urlBuilder.b(invariant2.getName().toLowerCase(), this.installation.getInvariantValue(invariant2));
            TimeFixedLocation location = new LocationDataStoreFactory().create().getLocation();
            // Without a stored location the request still goes out, just without latitude and
            // longitude.
            if (location != null) {
                // "#.####" keeps at most four decimals and drops trailing zeros, so 51.507351
                // gives "51.5074" and 2.10 gives "2.1".
                DecimalFormat decimalFormat = new DecimalFormat("#.####");
                urlBuilder.b("latitude", decimalFormat.format(location.latitude));
                urlBuilder.b("longitude", decimalFormat.format(location.longitude));
            }
            url = urlBuilder.c();
        }
        z.a requestBuilder = new z.a();
        requestBuilder.i(url);
        // The id and secret come from the loaded API key and go in headers, never in the query
        // string.
        requestBuilder.a("X-CLIENT-ID", this.exceptions.getClientId());
        requestBuilder.a("X-CLIENT-SECRET", this.exceptions.getClientSecret());
        requestBuilder.a("Accept", "application/json; version=1.0");
        requestBuilder.f("GET", null);
        z request = requestBuilder.b();
        TrafficStatTagger trafficStatTagger = TrafficStatTagger.SingletonHolder.INSTANCE;
        Thread.currentThread();
        if (trafficStatTagger == null) {
            throw null;
        }
        w.b clientBuilder = RaltaTiaNdcSdk.getHttpClient().k();
        // All three timeouts are 30000 ms (30 s), set on a builder taken from the SDK's shared
        // client.
        clientBuilder.g(30000L, TimeUnit.MILLISECONDS);
        clientBuilder.i(30000L, TimeUnit.MILLISECONDS);
        clientBuilder.d(30000L, TimeUnit.MILLISECONDS);
        // Any IOException passes straight to the caller. The response goes to the wrapper unread,
        // and its getBody closes the body.
        c0 response = clientBuilder.b().l(request).execute();
        TrafficStatTagger trafficStatTaggerAfter = TrafficStatTagger.SingletonHolder.INSTANCE;
        Thread.currentThread();
        if (trafficStatTaggerAfter == null) {
            throw null;
        }
        return new OkHttpResponseWrapper(response);
    }

    /**
     * Adds the "config/back" path and the parameters every install type sends. Each name is the
     * enum name in lower case, for example a MODEL invariant is sent under "model". Version codes,
     * the Android SDK level and the config hash go through String.valueOf.
     */
    public t.a getUrlBuilder(String dataEndPoint) {
        try {
            t.a urlBuilder = t.n(dataEndPoint).m();
            urlBuilder.a("config/back");
            urlBuilder.b("network_id", this.networkConfig.getNetworkId(this.context));
            urlBuilder.b("network_id_sim", this.networkConfig.getSimNetworkId(this.context));
            Installation.Invariant invariant = Installation.Invariant.SDK_GENERATION;
            urlBuilder.b(invariant.getName().toLowerCase(), this.installation.getInvariantValue(invariant));
            Installation.Invariant invariant2 = Installation.Invariant.MODEL;
            urlBuilder.b(invariant2.getName().toLowerCase(), this.installation.getInvariantValue(invariant2));
            Installation.Invariant invariant3 = Installation.Invariant.PACKAGE_NAME;
            urlBuilder.b(invariant3.getName().toLowerCase(), this.installation.getInvariantValue(invariant3));
            SemiVariable.SaveableField saveableField = SemiVariable.SaveableField.DC_VRS_CODE;
            urlBuilder.b(saveableField.getName().toLowerCase(), String.valueOf(SemiVariable.getValue(saveableField)));
            SemiVariable.SaveableField saveableField2 = SemiVariable.SaveableField.CLIENT_VRS_CODE;
            urlBuilder.b(saveableField2.getName().toLowerCase(), String.valueOf(SemiVariable.getValue(saveableField2)));
            SemiVariable.SaveableField saveableField3 = SemiVariable.SaveableField.ANDROID_SDK;
            urlBuilder.b(saveableField3.getName().toLowerCase(), String.valueOf(SemiVariable.getValue(saveableField3)));
            Installation.Invariant invariant4 = Installation.Invariant.ANDROID_TARGET_SDK;
            urlBuilder.b(invariant4.getName().toLowerCase(), this.installation.getInvariantValue(invariant4));
            SemiVariable.SaveableField saveableField4 = SemiVariable.SaveableField.CONFIG_HASH;
            urlBuilder.b(saveableField4.getName().toLowerCase(), String.valueOf(SemiVariable.getValue(saveableField4)));
            return urlBuilder;
        } catch (NullPointerException e) {
            // An endpoint that cannot be parsed gives no builder
            return null;
        }
    }
}
