/*
 * Keeps one shared location store fed by the fused location provider. The constructor and
 * addListener2 build a client whose callbacks run on a dedicated "LocationCallback" HandlerThread.
 * Connecting leads through onConnected to checkLocationSettings, which either reuses a fresh
 * last-known location or requests updates. Each location passed to updateLocation becomes
 * currentLocation, is saved to preferences at most once per 10 seconds, and is pushed to
 * listeners. When the last listener leaves, a task posted 5 seconds later on the same thread
 * removes updates, drops the client and quits the thread, unless a new listener cancels it first.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.u;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsApi;
import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.permissions.PermissionsManager;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.sdk.current.common.DeviceApi;
import com.raltatia.sdk.current.common.annotations.Expose;
import com.raltatia.sdk.current.common.configurations.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link Location} data store that collects locations through the Google Play services fused
 * location provider
 */
public class GoogleApiLocationDataStore extends BaseLocationDataStore
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * When this is null, buildGoogleApiClient returns null, so no client is ever built or
     * connected.
     */
    public Context context;
    /**
     * The same builder is reused by every call to buildGoogleApiClient, so each new client gets
     * its callbacks, API and handler from this one instance.
     */
    public GoogleApiClient.Builder clientBuilder;
    public LocationDeviceSettings deviceSettings;
    public PermissionsManager permissionsManager;
    public FusedLocationProviderApi fusedLocationApi;
    public SettingsApi locationSettingsApi;
    /**
     * Null when location permission is missing or after the delayed removal ran; addListener2
     * rebuilds it in that case.
     */
    public GoogleApiClient googleApiClient;

    /**
     * True from the moment the listener list becomes empty until the delayed task runs or a new
     * listener or client build cancels it; it keeps removeListener2 from posting the task twice.
     */
    public AtomicBoolean removalPending = new AtomicBoolean(false);

    /**
     * Runs on the LocationCallback thread after the delay and checks the listener list again,
     * because a listener may have been added while it waited.
     */
    public Runnable delayedRemovalTask = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that a later removal of the last listener can post a new task.
            removalPending.set(false);
            if (listeners.isEmpty()) {
                //No listener is left: stop the location updates, disconnect the client and stop
                // the LocationCallback thread
                if (googleApiClient != null) {
                    // Updates are removed and e() is called only when j() or k() reports true;
                    // otherwise the client reference is just dropped below.
                    if (googleApiClient.j() || googleApiClient.k()) {
                        fusedLocationApi.removeLocationUpdates(googleApiClient, GoogleApiLocationDataStore.this);
                        googleApiClient.e();
                    }
                    // Its callbacks ran on the thread quit below, so the next listener builds a
                    // new client.
                    googleApiClient = null;
                }
                // The thread is nulled after quitting so buildGoogleApiClient starts a new one for
                // the next client.
                if (handlerThread != null) {
                    handlerThread.quit();
                    handlerThread = null;
                }
            }
        }
    };

    public final static class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first initialized, from the SDK context and the
         * shared managers.
         */
        final public static GoogleApiLocationDataStore instance = createInstance();

        private static GoogleApiLocationDataStore createInstance() {
            return new GoogleApiLocationDataStore(RaltaTiaNdcSdk.context,
                    PreferenceManager.InstanceHolder.instance, ConfigManager.getInstance().config, new GoogleApiClient
                    .Builder(RaltaTiaNdcSdk.context),
                    new LocationDeviceSettings(RaltaTiaNdcSdk.context),
                    PermissionsManager.SingletonHolder.instance, LocationServices.FusedLocationApi,
                    LocationServices.SettingsApi);
        }
    }

    /**
     * Builds and connects a client right away; without a context or location permission,
     * googleApiClient stays null until addListener2 tries again.
     */
    public GoogleApiLocationDataStore(Context context, PreferenceManager manager, Config config,
                                      GoogleApiClient.Builder clientBuilder, LocationDeviceSettings deviceSettings,
                                      PermissionsManager permissionsManager, FusedLocationProviderApi fusedLocationApi,
                                      SettingsApi locationSettingsApi) {
        super(config, manager);
        this.context = context;
        this.clientBuilder = clientBuilder;
        this.deviceSettings = deviceSettings;
        this.permissionsManager = permissionsManager;
        this.fusedLocationApi = fusedLocationApi;
        this.locationSettingsApi = locationSettingsApi;

        googleApiClient = buildGoogleApiClient();
        if (googleApiClient != null) {
            connectClient(googleApiClient);
        }
    }

    @Override
    public synchronized void addListener2(LocationDataStoreListener listener) {
        String message = "addListener() called with: listener = [" + listener + "]";
        removalPending.set(false);
        // getLooper returns null once the thread is no longer alive, so a Handler is made only for
        // a live thread.
        if (handlerThread != null && handlerThread.getLooper() != null) {
            new Handler(handlerThread.getLooper()).removeCallbacks(delayedRemovalTask);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // With a cached location that passes the age and accuracy limits, listeners are notified
        // at once and no connection or settings check is started.
        if (LocationUtils.isAlreadyFresh(currentLocation, config.getLocationMaxAge(), config.getLocationMaxAccuracy())) {
            //Just using the latest location because it`s already fresh
            notifyListeners();
        } else {
            //No fresh location, update our LocationCallback
            if (googleApiClient == null) {
                // The client is rebuilt here after the delayed removal has set it to null.
                googleApiClient = buildGoogleApiClient();
            }

            if (googleApiClient != null) {
                // Connect the client or check Location settings if connected
                connectClient(googleApiClient);
            }
        }
    }

    @Override
    public synchronized void removeListener2(final LocationDataStoreListener listener) {
        String message = "removeListener() called with: listener = [" + listener + "]";
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            // The flag is set true here, and a delayed removal is posted only if none was already
            // pending.
            boolean alreadyPending = removalPending.getAndSet(true);
            if (handlerThread != null && handlerThread.getLooper() != null
                    && !alreadyPending) {
                new Handler(handlerThread.getLooper()).postDelayed(
                        delayedRemovalTask, 5000L);
            }
        }
    }

    /**
     * Returns null without a context or location permission. Otherwise it starts the callback
     * thread if needed and builds the client with this object as its connection and failure
     * listener.
     */
    public GoogleApiClient buildGoogleApiClient() {
        if (context == null) {
            return null;
        }

        if (!permissionsManager.hasLocationPermission()) {
            return null;
        }

        // start must run before getLooper, which waits until the new thread's looper is ready.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("LocationCallback");
            handlerThread.start();
        }

        final Handler handler = new Handler(handlerThread.getLooper());

        //Cancel any pending removal on the thread of the handler
        removalPending.set(false);
        // A shutdown task still queued would otherwise quit the thread and discard the client
        // being built here.
        handler.removeCallbacks(delayedRemovalTask);

        //Continue building the location client
        clientBuilder.addConnectionCallbacks(this);
        clientBuilder.addOnConnectionFailedListener(this);
        clientBuilder.addApi(LocationServices.API);

        // Routes the client's callbacks to the LocationCallback thread instead of the caller's
        // thread.
        clientBuilder.setHandler(new Handler(handlerThread.getLooper()));

        return clientBuilder.d();
    }

    /**
     * Sends one settings check for all requested priorities; the result callback records whether
     * it passed and then obtains a location.
     */
    public void checkLocationSettings() {
        if (!permissionsManager.hasLocationPermission()) {
            return;
        }

        //Check the settings for every priority this data store may request
        LocationSettingsRequest.Builder requestBuilder = new LocationSettingsRequest.Builder();
        requestBuilder.addLocationRequest(createLocationRequest(102));
        requestBuilder.addLocationRequest(createLocationRequest(104));
        requestBuilder.addLocationRequest(createLocationRequest(105));
        // The request with value 100 is checked only when fine location permission is granted.
        if (permissionsManager.hasFineLocationPermission()) {
            requestBuilder.addLocationRequest(createLocationRequest(100));
        }
        LocationSettingsRequest settingsRequest = requestBuilder.build();

        locationSettingsApi.checkLocationSettings(googleApiClient, settingsRequest).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result rawResult) {
                final LocationSettingsResult result = (LocationSettingsResult) rawResult;
                try {
                    Status status = result != null && result.a() != null ? result.getStatus() : null;
                    if (status != null) {
                        String message = "Status: {message: " + status.c() + ", statusCode: " + status.b() + "}";
                    }
                } catch (Exception ignored) {
                }
                Thread.currentThread().getId();
                Status status = result.getStatus();
                // Only status code 0 counts as passed; any other code stores false, which later
                // decides the request priority.
                locationSettings.settingsCheckPassed.set(status.b() == 0);

                //Try to resume with a new location
                if (permissionsManager.hasLocationPermission()) {
                    u locationClient = LocationServices.c(googleApiClient);
                    Location lastLocation = null;
                    try {
                        // Any exception leaves lastLocation null, which leads to requesting
                        // updates instead.
                        lastLocation = locationClient.g(null);
                    } catch (Exception ignored) {
                    }
                    String message = "getRecentLocation() called with: lastLocation = [" + lastLocation + "]";

                    TimeFixedLocation location = null;
                    if (lastLocation != null) {
                        //We found a location but if its out of our time frame we re-try
                        location = new TimeFixedLocation(lastLocation);
                        // A last-known location that is too old or too inaccurate is discarded, so
                        // updates are requested rather than serving it.
                        if (!LocationUtils.isAlreadyFresh(location, config.getLocationMaxAge(),
                                config.getLocationMaxAccuracy())) {
                            location = null;
                        }
                    }

                    if (location != null) {
                        updateLocation(location);
                    } else {
                        Thread.currentThread().getId();
                        // Updates are requested only while a client exists and j() reports true.
                        if (permissionsManager.hasLocationPermission() && googleApiClient != null &&
                                googleApiClient.j()) {
                            LocationRequest locationRequest;
                            //High accuracy when fine location is granted but the settings check did not pass
                            if (permissionsManager.hasFineLocationPermission()
                                    && !locationSettings.settingsCheckPassed.get()) {
                                locationRequest = createLocationRequest(100);
                            } else {
                                locationRequest = createLocationRequest(102);
                            }
                            String requestMessage = "requestLocationUpdate() will perform with request: " + locationRequest;
                            // Updates arrive through onLocationChanged of this store, which leads
                            // to updateLocation.
                            fusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
                                    GoogleApiLocationDataStore.this);
                        }
                    }
                }
            }
        });

        Thread.currentThread().getName();
        Looper.myLooper();
        Looper.getMainLooper();
    }

    @Expose
    @Override
    public TimeFixedLocation getLocation() {
        String message = "getLocation() returned: " + currentLocation;
        return currentLocation;
    }

    /**
     * Called when {@link GoogleApiClient} is connected and ready to receive requests.
     *
     * @param bundle This parameter can be ignored.
     */
    @Override
    public void onConnected(Bundle bundle) {
        String message = "onConnected() called with: bundle = [" + bundle + "]";
        //This is a good indication but in fact the user might had disallowed the app from using
        // location for some reason
        boolean has_location_enabled_int = false;
        if (deviceSettings.context != null) {
            // From KitKat on, the device setting is read as LOCATION_MODE not equal to off; older
            // versions count a non-empty LOCATION_PROVIDERS_ALLOWED string as enabled.
            if (DeviceApi.getInstance().isMinSdk(Build.VERSION_CODES.KITKAT)) {
                try {
                    has_location_enabled_int = Settings.Secure.getInt(deviceSettings.context
                            .getContentResolver(), Settings.Secure
                            .LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
                } catch (Settings.SettingNotFoundException e) {
                    //do nothing
                }
            } else {
                try {
                    String has_location_enabled_string = Settings.Secure.getString(
                            deviceSettings.context.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    has_location_enabled_int = !TextUtils.isEmpty(has_location_enabled_string);
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
        // Stays false when there is no context or the setting cannot be read.
        locationSettings.locationEnabled.set(has_location_enabled_int);
        checkLocationSettings();
    }

    /**
     * Dispatched when the connection to Google Play services is suspended unexpectedly.
     */
    @Override
    public void onConnectionSuspended(int i) {
        //method overridden because this is required for the GoogleApiClient.ConnectionCallbacks
        // interface
    }

    /**
     * Dispatched when there is a connection error between {@link GoogleApiClient} and Google Play services
     * <p/>
     * This is called on a separate thread and must be used with caution.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        String message = "onConnectionFailed() called with: connectionResult = [" + connectionResult + "]";

    }

    @Override
    public boolean isLocationEnabled() {
        return locationSettings.locationEnabled.get();
    }

    /**
     * Called when a change in {@link Location} is detected.
     * <p/>
     * This is called on a separate thread and must be used with caution.
     *
     * @param location updated {@link Location}
     */
    @Override
    public void onLocationChanged(Location location) {
        String message = "onLocationChanged() called with: location = [" + location +
                "] From thread: " + Thread.currentThread().getId() +
                " isMainThread [" + (Looper.myLooper() == Looper.getMainLooper()) + "]";

        if (location == null) {
            return;
        }

        updateLocation(new TimeFixedLocation(location));
    }

    /**
     * Example: after a save at 1,000,000 ms, an update at 1,008,000 only notifies listeners (it is
     * not past 1,010,000), while one at 1,010,001 is saved as well.
     */
    public void updateLocation(TimeFixedLocation location) {
        String message = "onLocationUpdate() called with: location = [" + location + "]" +
                " From thread: " + Thread.currentThread().getId() +
                " isMainThread [" + (Looper.myLooper() == Looper.getMainLooper()) + "]";

        // The location is stored before listeners are notified, so getLocation already returns it
        // during notification.
        this.currentLocation = location;
        if (this.currentLocation != null && (System.currentTimeMillis()
                > (lastSaveTime + 10000L))) {
            lastSaveTime = System.currentTimeMillis();
            String saveMessage = "saveLocationToPreferences() Location " + currentLocation + " saved at: " + lastSaveTime;
            preferenceManager.saveLocation(this.currentLocation);
        }
        notifyListeners();
    }

    /**
     * A client for which j() is true goes straight to the settings check; otherwise d() is called
     * only when k() is false, and the check follows from onConnected.
     */
    public final void connectClient(GoogleApiClient client) {
        if (client.j()) {
            checkLocationSettings();
        } else if (!client.k()) {
            client.d();
        }
    }
}
