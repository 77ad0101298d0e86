/*
 * Checks what the edit screen does with the device's location and with nearby beacons. A shadow
 * replaces Geocoder for the whole class and answers from two static fields each test sets;
 * deviceAt grants fine location and gives every provider the same last fix. Screens are launched
 * through AppHost, whose start() binds the beacon service, and the controller is then paused or
 * torn down to check that location updates and the beacon binding end with the activity.
 */
package raldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Location and beacons on the edit screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationAndBeaconsTest.DeviceGeocoder.class)
public class LocationAndBeaconsTest {

    /** The device's geocoder: answers with the address it is given, or fails with the error it is given. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static so a test can set the answer before the screen is launched and the shadow
         * instance is made.
         */
        static List<Address> addresses = Collections.emptyList();
        static String error;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (error != null) throw new IOException(error);
            return addresses;
        }
    }

    static LocationManager deviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The same fix on every provider makes it the last known location whichever provider the
        // screen asks.
        for (String provider : locations.getAllProviders()) shadowOf(locations).setLastKnownLocation(provider, fix);
        return locations;
    }

    @Test
    public void lastFixIsGeocodedAndUpdatesFollowResumeAndPause() throws Exception {
        LocationManager locations = deviceAt(-22.9, -43.2);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "Avenida Atlantica");
        address.setCountryCode("BR");
        address.setAdminArea("State of Rio de Janeiro");
        address.setLocality("Rio de Janeiro");
        DeviceGeocoder.addresses = Collections.singletonList(address);
        DeviceGeocoder.error = null;

        ActivityController<EditActivity> edit = AppHost.launchEdit(AppHost.picture(EditActivityTest.PICTURE, 16, 16));
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("IGA");
        assertEquals("AddressAvenida Atlantica\nState of Rio de Janeiro\nBR\nRio de Janeiro", logged.get(0).msg);

        // The activity itself is the location listener while resumed and is removed on pause.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(edit.get()));
        edit.pause();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(edit.get()));
    }

    @Test
    public void failedGeocoderLookupIsToasted() throws Exception {
        deviceAt(-22.9, -43.2);
        DeviceGeocoder.error = "geocoder unavailable";
        AppHost.openEdit(AppHost.picture(EditActivityTest.PICTURE, 16, 16));
        assertEquals("geocoder unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beaconServiceIsBoundMonitorsAllBeaconsAndIsUnbound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the device report Bluetooth LE when the screen sets up beacons.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        // BeaconManager is one instance per application, so notifiers and monitoring state from
        // earlier launches are cleared to keep the counts below exact.
        beacons.removeAllMonitorNotifiers();
        beacons.removeAllRangeNotifiers();
        MonitoringStatus.getInstanceForApplication(app).clear();

        ActivityController<EditActivity> edit = AppHost.launchEdit(AppHost.picture(EditActivityTest.PICTURE, 16, 16));
        assertTrue(beacons.isBound(edit.get()));
        // Exactly one ranging and one monitoring notifier, both added by this launch.
        assertEquals(1, beacons.getRangingNotifiers().size());
        assertEquals(1, beacons.getMonitoringNotifiers().size());
        // A region with all three identifiers null matches every beacon.
        assertTrue(beacons.getMonitoredRegions().contains(new Region("myMonitoringUniqueId", null, null, null)));

        // Running the lifecycle to destroy checks the binding is released by the end.
        edit.pause().stop().destroy();
        assertFalse(beacons.isBound(edit.get()));
    }
}
