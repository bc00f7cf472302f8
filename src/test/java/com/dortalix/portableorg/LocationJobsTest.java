package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.location.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Locale;

/** The location service keeps the names of the places it is given and tells of them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.class, PlayServices.FusedLocation.class, PlayServices.Geocoding.class},
        qualifiers = "w800dp-h480dp-land")
public class LocationJobsTest {

    @Before
    public void noPlaceYet() {
        // The service's last address is static and outlives a test, as it outlives a service.
        LocationUpdateService.address = new Address(Locale.getDefault());
        PlayServices.callback = null;
        PlayServices.addresses.clear();
    }

    /** The app starts with location granted; its service starts as the system starts it. */
    static LocationUpdateService startService() {
        OrganRun.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        OrganRun.start();
        Intent started = shadowOf(OrganRun.app()).getNextStartedService();
        return Robolectric.buildService(LocationUpdateService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void aLocationKeepsItsPlaceNamesAndTheNotificationTellsOfThem() {
        OrganRun.prefs().edit().putBoolean("LOCATION_NOTIFICATION_ENABLED", true).commit();
        LocationUpdateService service = startService();
        PlayServices.addresses.add(PlayServices.address("Enge", "Zurich District", "Canton of Zurich", "Zurich", "CH"));

        PlayServices.deliver(47.36, 8.53);

        assertTrue(LocationUpdateService.getLocationNames().containsAll(Arrays.asList(
                "Enge", "Zurich District", "Canton of Zurich", "Zurich", "Switzerland", "German", "French", "Italian")));
        assertTrue(OrganRun.prefs().getString("PREF_ADDRESS", "").contains("Zurich District"));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Portable Organ", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Discover music in Enge Zurich District Canton of Zurich Zurich Switzerland",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MusicBrowser.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void namesComeBackAfterARestartAndNoNotificationWithoutTheSetting() {
        LocationUpdateService service = startService();
        PlayServices.addresses.add(PlayServices.address(null, null, "Bavaria", "Munich", "DE"));

        PlayServices.deliver(48.14, 11.58);
        assertNull(shadowOf(service).getLastForegroundNotification());

        service.onDestroy();
        LocationUpdateService.locationNames = null;
        Robolectric.buildService(LocationUpdateService.class).create();
        assertTrue(LocationUpdateService.getLocationNames().containsAll(Arrays.asList("Bavaria", "Munich", "Germany")));
        assertEquals("Bavaria", LocationUpdateService.getCurrentAdminArea());
    }

    @Test
    public void aPlaceWithoutACountryCodeKeepsItsNames() {
        startService();
        PlayServices.addresses.add(PlayServices.address(null, null, "Azores", "Ponta Delgada", null));

        PlayServices.deliver(37.74, -25.67);
        assertTrue(LocationUpdateService.getLocationNames().containsAll(Arrays.asList("Azores", "Ponta Delgada")));
    }
}
