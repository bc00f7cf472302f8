/*
 * Runs in the background, receiving fused location fixes on its own handler thread, turning each
 * fix into an address with the platform Geocoder, and building a deduplicated list of place,
 * country and language names from it. onCreate restores the last address and names from default
 * shared preferences. onStartCommand starts updates when a location permission is held, and
 * onDestroy stops them. The address and names live in static fields and are written back to
 * preferences after every fix, so MusicBrowser reads them through the static getters and
 * clearAddress rather than by binding. The foreground notification is refreshed only when the
 * admin or sub-admin area changes.
 */
package com.dortalix.portableorg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationUpdateService extends Service {
    /**
     * MusicBrowser gets this same object through getLocationNames and shows it in its list,
     * inserting its header entry into it. initData and clearAddress each replace it with a new
     * list.
     */
    public static ArrayList<String> locationNames;

    private LocationRequest locationRequest;
    private FusedLocationProviderClient locationClient;
    private HandlerThread handlerThread;
    /**
     * Holds the last address that counted as a change of area. It starts as an empty Address for
     * the default locale, is replaced from preferences in initData and on each area change, and is
     * what the callback compares new fixes against.
     */
    public static Address address = new Address(Locale.getDefault());
    Context context;
    /**
     * Holds the parts of the latest geocoded address, which the callback's name checks and
     * showForegroundNotification read. country is the English name of the matching locale's
     * country, not the raw country code.
     */
    private String adminArea, subAdminArea, country, locality, subLocality;
    /**
     * Assigned in initData; it is static so that the static clearAddress can write to it.
     */
    static SharedPreferences prefs;
    private static String addrKey="LAST_ADDRESS";

    /**
     * Runs on the handler thread's looper passed in startLocationUpdates, so the blocking Geocoder
     * lookup stays off the main thread.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Handle new location data here
            super.onLocationResult( locationResult );

            Location l = locationResult.getLastLocation();
            Log.d("Locations", l.getLatitude()+","+l.getLongitude());

            Location loc = locationResult.getLastLocation();
            if (loc == null)
                return;

            // This local address shadows the static field: from here on, address is the fresh
            // result and LocationUpdateService.address is the stored one. A fix the Geocoder
            // cannot resolve, or that throws, returns here and changes neither the names nor the
            // preferences.
            Address address = geocode(loc);
            if (address == null)
                return;

            if (address.getLocality()!=null)
                Log.v("LocationsLocality", address.getLocality());
            String loc_address="";

            // Joins the non-empty address lines with newlines, only for the log below.
            // getMaxAddressLineIndex is -1 when there are no lines, so the loop then does nothing.
            for (int i=0; i <= address.getMaxAddressLineIndex(); i++) {
                String addressLine=address.getAddressLine(i);
                if (addressLine.length() == 0)
                    continue;
                loc_address+=addressLine+"\n";
            }
            subAdminArea = address.getSubAdminArea();
            setSubAdminArea(LocationUpdateService.this,subAdminArea);
            adminArea = address.getAdminArea();
            setAdminArea(LocationUpdateService.this, adminArea);
            locality = address.getLocality();
            setLocality(LocationUpdateService.this,locality);

            subLocality = address.getSubLocality();
            setSubLocality(LocationUpdateService.this,subLocality);

            String countryCode = address.getCountryCode();

            // Names are appended in a fixed order (sub-locality, sub-admin area, admin area,
            // locality), skipping nulls and names already present, so repeated fixes in one place
            // leave the list unchanged.
            if ((!locationNames.contains( getSubLocality(LocationUpdateService.this) )) &&
                    ( (getSubLocality(LocationUpdateService.this) !=null) ) )
                locationNames.add( getSubLocality(LocationUpdateService.this) );

            if ((!locationNames.contains( getSubAdminArea(LocationUpdateService.this) )) &&
                    ( (getSubAdminArea(LocationUpdateService.this) !=null) ) )
                locationNames.add( getSubAdminArea(LocationUpdateService.this) );

            if ((!locationNames.contains( getAdminArea(LocationUpdateService.this) )) &&
                    ( (getAdminArea(LocationUpdateService.this) !=null) ) )
                locationNames.add( getAdminArea(LocationUpdateService.this) );

            if ((!locationNames.contains( getLocality(LocationUpdateService.this) )) &&
                    ( (getLocality(LocationUpdateService.this) !=null) ) )
                locationNames.add( getLocality(LocationUpdateService.this) );

            Locale[] locales = Locale.getAvailableLocales();
            ArrayList<String> languages = new ArrayList<>();

            for (Locale locale : locales) {
                // A null country code adds no country or language names.
                if (countryCode != null && locale.getCountry().contains( countryCode )) {
                    // Example: country code CH matches each locale whose country contains CH, such
                    // as de_CH and fr_CH. The English country name is added once, and each
                    // distinct English language name (German, French and so on) is added once.
                    String language = locale.getLanguage();
                    setCountry(LocationUpdateService.this,locale.getDisplayCountry(Locale.ENGLISH));

                    if (!locationNames.contains( getCountry(LocationUpdateService.this) ) )
                        locationNames.add( getCountry( LocationUpdateService.this ) );

                    languages.add(language);
                    String name = locale.getDisplayLanguage(Locale.ENGLISH);

                    if (!locationNames.contains( name ) )
                        locationNames.add( name );

                    Log.v( "Location Language", locale.getLanguage() + locale.getDisplayLanguage(Locale.ENGLISH));
                }
            }

            // Compares the stored and new addresses on admin area and sub-admin area, with null
            // counted as empty. oldCountry and newArea both hold admin areas, and oldArea and
            // newCountry both hold sub-admin areas.
            String oldArea="", oldCountry="";
            if (LocationUpdateService.address!=null) {
                oldCountry = LocationUpdateService.address.getAdminArea();
                oldArea = LocationUpdateService.address.getSubAdminArea();
            }

            String newArea=address.getAdminArea();
            String newCountry = address.getSubAdminArea();
            if (newArea == null) newArea = "";
            if (newCountry == null) newCountry = "";
            if (oldCountry == null) oldCountry = "";
            if (oldArea == null) oldArea = "";

            // Only a change in either field replaces the stored address and, when ConsentManager2
            // allows location notifications, refreshes the foreground notification. Example:
            // stored Bavaria/null and new Bavaria/null compare as Bavaria/empty on both sides, so
            // nothing is replaced.
            if (!(oldCountry.equals(newArea) && oldArea.equals(newCountry))) {
                LocationUpdateService.address = address;
                if (ConsentManager2.isLocationNotificationEnabled(context)) {
                    updateNotification(LocationUpdateService.this);
                }
            }

            Log.v("LocationsAddressLines",loc_address);

            Gson gson = new Gson();
            Gson gson2= new Gson();
            new TypeToken< ArrayList<String> >() {}.getType();
            // Saves the stored address, which is the new one only after an area change, together
            // with the whole names list. They go under the two keys initData reads back, and apply
            // writes them asynchronously.
            String S= gson.toJson(LocationUpdateService.address);
            String S2= gson2.toJson(locationNames);


            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getAddressKey(),S);
            editor.putString("PREF_ADDRESS", S2);
            editor.apply();
        }
    };

    static void updateNotification(LocationUpdateService that) {
        that.showForegroundNotification();
    }

    /**
     * These static accessors take the service instance; the callback uses them to set and read the
     * per-instance address parts.
     */
    static void setSubAdminArea(LocationUpdateService that, String sSubAdminArea) {
        that.subAdminArea = sSubAdminArea;
    }

    static void setAdminArea(LocationUpdateService that, String sAdminArea) {
        that.adminArea = sAdminArea;
    }

    static void setCountry(LocationUpdateService that, String sCountry) {
        that.country = sCountry;
    }

    static void setSubLocality(LocationUpdateService that, String sSubLocality) {
        that.subLocality = sSubLocality;
    }

    static void setLocality(LocationUpdateService that, String sLocality) {
        that.locality = sLocality;
    }

    static String getSubAdminArea(LocationUpdateService that) {
        return that.subAdminArea;
    }

    static String getAdminArea(LocationUpdateService that) {
        return that.adminArea;
    }

    static String getLocality(LocationUpdateService that) {
        return that.locality;
    }

    static String getSubLocality(LocationUpdateService that) {
        return that.subLocality;
    }

    static String getCountry(LocationUpdateService that) {
        return that.country;
    }

    static String getAddressKey() {
        return addrKey;
    }

    /**
     * Empties the shared names and the stored address and saves those empty values under the
     * callback's keys, so the next initData restores nothing. It returns at once while
     * locationNames is still null, as it is before initData first runs. The old list is cleared in
     * place before being replaced, so a holder of the old reference also sees it empty.
     */
    public static void clearAddress() {
        if (locationNames==null)
            return;

        locationNames.clear();
        address = new Address(Locale.getDefault());
        Gson gson = new Gson();
        String S= gson.toJson(address);
        locationNames = new ArrayList<String>();

        String S2= gson.toJson(locationNames);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getAddressKey(),S);
        editor.putString("PREF_ADDRESS", S2);
        editor.apply();
        editor.commit();
        return;
    }

    public static ArrayList getLocationNames() {
        return locationNames;
    }

    /**
     * Gives an empty string only when address itself is null. An Address with no admin area yields
     * null, as the initial empty Address does.
     */
    public static String getCurrentAdminArea() {
        String ret = "";
        if (address != null) {
            ret = address.getAdminArea();
        }
        return ret;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; other classes reach the data through the static members.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }

    /**
     * Starts a fresh names list, then overwrites it and the static address with the JSON the
     * callback saved, if there is any. If Gson cannot parse the names string, the empty list
     * stays. Only the names parse is guarded, so a Gson exception from the address parse
     * propagates out of onCreate.
     */
    private void initData() {
        locationNames = new ArrayList<>();

        context = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        Gson gson2 = new Gson();


        String addrStr = prefs.getString( getAddressKey(), "");
        String addrStr2 = prefs.getString( "PREF_ADDRESS", "");


        if (addrStr!=null && !addrStr.equals("") ) {
            address = gson.fromJson(addrStr, Address.class);
        }

        try {
            if (addrStr2 != null && !addrStr2.equals("")) {
                locationNames = gson2.fromJson(addrStr2, ArrayList.class);
            }
        }catch(Exception err) {

        }

        try {
            // If building the request or getting the client throws, locationClient stays null and
            // startLocationUpdates then requests nothing.
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(120000); // Location requests will be sent every 2 minutes
            locationRequest.setFastestInterval(60000); // At most one update per minute
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            Log.v("Locations", "initData");
            locationClient = LocationServices.getFusedLocationProviderClient(PortableOrgApplication.getAppContext());
        }
        catch(Exception ignored) {}
    }

    /**
     * From Android O a notification needs a channel, so one is created first; creating it again
     * with the same id does no harm. Tapping the notification opens MusicBrowser, and from Android
     * S the PendingIntent must declare mutability, hence FLAG_IMMUTABLE.
     */
    private void showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "LocationServiceChannel", "Location Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager notificationManager = getSystemService(
                    NotificationManager.class
            );
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent notificationIntent = new Intent(getApplicationContext(), MusicBrowser.class);
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flags=PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        else
            flags=PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 200, notificationIntent, flags
        );

        // Joins the non-null parts with spaces. Example: sub-locality null, sub-admin area Kings
        // County, admin area New York, locality null and country United States give "Kings County
        // New York  United States", and the replace below turns its double space into one.
        String city="";
        if (address !=null) {
            if (subLocality!=null)
                city+=subLocality+" ";
            if (subAdminArea!=null)
                city+=subAdminArea+" ";
            if (adminArea!=null)
                city+=adminArea+" ";
            if (locality!=null)
                city+=locality;
            if (country!=null) {

                city += " " + country;
            }
        } else {
            city=getString(R.string.unknown_location);
        }
        city=city.replace("  ", " ");
        // Using the fixed id 201 makes each call replace the same notification instead of adding
        // another.
        startForeground(
                201,
                new NotificationCompat.Builder(
                        this, "LocationServiceChannel"
                )
                        .setContentTitle( getString(R.string.app_name))
                        .setContentText( "Discover music in "+city)
                        .setSmallIcon(R.mipmap.app_icon)
                        .setContentIntent( pendingIntent )
                        .build()
                );
    }

    /**
     * Does nothing unless fine or coarse location permission is granted, and swallows any
     * exception. getLooper waits until the new thread's looper exists, so the callback can be
     * bound to it right after start.
     */
    private void startLocationUpdates() {
        try {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // One thread is started on the first onStartCommand and is quit in onDestroy.
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("MyHandlerThread");
                    handlerThread.start();
                }
                Looper looper = handlerThread.getLooper();
                if ( locationClient != null )
                    locationClient.requestLocationUpdates(locationRequest, locationCallback, looper);
                Log.v("Locations", "StartLocationUpdates");
            }
        }
        catch(Exception Ignored) {}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        startLocationUpdates();
        // START_STICKY makes the system recreate a killed service and call this again, which
        // restarts updates; the intent may then be null, and it is not used here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Updates are removed before the thread quits, so no fix is delivered to a looper that has
        // already stopped.
        if (locationClient != null)
            locationClient.removeLocationUpdates(locationCallback);
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        super.onDestroy();
    }

    /**
     * Reverse-geocodes the fix to at most one Address. It returns null for a null location, for no
     * match, or for an IOException, which is only logged.
     */
    Address geocode(Location loc)
    {
        Geocoder g = new Geocoder( getApplicationContext());
        Address address = null;
        if (loc!=null)
        {
            try
            {
                List<Address> address_list = g.getFromLocation( loc.getLatitude(), loc.getLongitude(), 1);
                if (address_list != null &&  address_list.size() > 0)
                    address= address_list.get(0);
            }
            catch (IOException e)
            {
                Log.w("Location", e.getMessage() + " Exception occurred when getting geocoded country from location");
            }
        }
        return address;
    }
}
