/*
 * Drives the map location picker inside a Robolectric MainActivity and checks its my-location
 * button in three device states: permission granted with GPS on and a known fix, permission
 * denied, and GPS off. Setup clears the shared fragment stack, signs in, builds the activity,
 * blanks the kept last location and taps the picker's main-list row. It then idles the main looper
 * so the picker is on screen. Each test reaches the button through reflection. A kept fix is read
 * back from the app preferences as JSON parsed into a LocationObject.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.LocationObject;
import testsupport.FragViews;
import testsupport.TestBackend;

/**
 * The map location picker (opened from its main-list row). The map itself is a device service that
 * does not draw here; the my-location button is driven with a set device location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerFragmentTest {

    private MainActivity main;
    private LocationManager locations;

    @Before
    public void open() throws Exception {
        // fragmentStack is static and outlives one test's activity, so it is emptied first or
        // fragments from an earlier test would still be in it.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989350000301");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blanking the kept location gives every test the same starting value, so the GPS-off test
        // can check that nothing was written over it.
        AppPreferences.getInstance(0).setString(AppPreferences.Key.lastLocation, "");
        locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Location mode is set device-wide here, so each test only has to switch the GPS provider
        // itself.
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        FragViews.findText(main.getWindow().getDecorView(), main.getString(R.string.screen_location)).performClick();
        // Idling runs the work the row's click posted, which is what puts the picker fragment on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The round my-location button over the map. */
    private View locateButton() throws Exception {
        // The field is read with access forced on, from whatever fragment is last on the activity;
        // the lookup fails with an exception if that fragment is not a LocationPickerFragment.
        java.lang.reflect.Field field = LocationPickerFragment.class.getDeclaredField("locateButton");
        field.setAccessible(true);
        return (ImageView) field.get(main.getLastFragment());
    }

    // With the permission and GPS on, my-location takes the device's fix and keeps it as the last location.
    @Test
    public void myLocationTakesTheDevicesFixAndKeepsIt() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        // A last known fix lets the button get a location at once, with no location updates to
        // wait for.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Finding the picker's confirm text on screen shows the picker is showing before the
        // button is tapped.
        assertTrue(FragViews.findText(main.getLastFragment().getFragmentView(), "باشه").isShown());
        locateButton().performClick();
        // The kept location is stored as JSON text, so Gson turns it back into a LocationObject; a
        // missing key would give null here.
        LocationObject kept = new com.google.gson.Gson().fromJson(AppPreferences.getInstance(0).getString(AppPreferences.Key.lastLocation, null), LocationObject.class);
        // The tight tolerance checks that the coordinates are kept exactly as the fix gave them,
        // not rounded.
        assertEquals(35.7, kept.latitude, 1e-9);
        assertEquals(51.4, kept.longitude, 1e-9);
    }

    @Test
    public void withoutThePermissionMyLocationOffersTheAppSettings() throws Exception {
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locateButton().performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // In this dialog the negative button is the one that leads to the app's own settings page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries the app's package as a URI of the form package: followed by
        // the package name.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void withGpsOffMyLocationAsksToTurnItOn() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locateButton().performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.GpsDisabledAlert), shadowOf(dialog).getMessage().toString());
        // The positive button of the GPS alert opens the system's location source settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Refusing with GPS off stores nothing, so the value blanked in setup is unchanged.
        assertEquals("", AppPreferences.getInstance(0).getString(AppPreferences.Key.lastLocation, null));
    }
}
