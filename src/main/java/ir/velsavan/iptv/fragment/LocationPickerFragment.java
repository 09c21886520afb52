/*
 * Shows a full-screen map on which the user picks a point by panning the map under a fixed centre
 * pin. A bottom button confirms the choice and hands the camera target's latitude and longitude to
 * a LocationSelectedListener. Callers set the opening centre, an optional marked point and a title
 * through the constructor, the setters or showMessage; onViewCreated then sets the title and
 * builds the pin, locate button, confirm button and the map. The map is created through a
 * background thread and a UI-thread post, and mapLoadedTrigger sets the camera once getMapAsync
 * delivers the GoogleMap. findLastLocation and onFragmentDestroy share the lastLocation preference
 * as a store for the device position, and the lifecycle overrides forward pause, resume and
 * destroy to the MapView.
 */
package ir.velsavan.iptv.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.melvavio.main.R;
import app.melvavio.cells.BottomButtonBuilder;
import ir.jallavan.messenger.AndroidUtilities;
import logging.ErrorLogger;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.MelvavioRefreshEvent;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.LocationObject;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.jallavan.rghapp.messenger.objects.MessageMedia;

import java.util.List;

import localization.StringResources;

/**
 * Fields set before the view exists are read once, in onViewCreated and mapLoadedTrigger, so a
 * centre, marker or title changed after the map is ready does not move the camera, add a marker or
 * retitle the bar.
 */
public class LocationPickerFragment extends PresenterFragment {
    /**
     * Replaced by setLocationPickListener; while null, the confirm button's call throws and the
     * exception is swallowed, so the screen stays open.
     */
    LocationSelectedListener locationListener;

    /**
     * Set only after mapView.onCreate and getMapAsync ran without throwing on the UI thread;
     * onResume and onFragmentDestroy check it before forwarding to the MapView.
     */
    private boolean mapCreated = false;
    /**
     * Checked and cleared in onResume, which then asks for coarse and fine location if coarse is
     * not yet granted.
     */
    private boolean shouldRequestPermission;
    private ImageView pinImage;
    private ImageView locateButton;
    private ImageView markerCloseImage;
    private AnimatorSet pinAnimatorSet;
    /**
     * Base translationY of the pin: a press moves the pin to this value minus 10 dp, and a release
     * returns it to this value.
     */
    private int pinOffset;
    private String title;
    /**
     * Lets the first drag fade the locate button in and a successful locate tap fade it out, so
     * each transition starts one animation instead of one per touch event.
     */
    private boolean locateButtonVisible = false;
    /**
     * When true the centre pin and cross are made invisible, though the touch animations still run
     * on them.
     */
    private final boolean hideMarkers;
    /**
     * In mapLoadedTrigger this replaces only the centre; the zoom still comes from the
     * device-location branch, 4 or 15.
     */
    private LocationObject initialLocation;
    /**
     * Drawn as a fixed azure marker in mapLoadedTrigger; unlike the centre pin it does not follow
     * the camera.
     */
    private LocationObject markerLocation;

    /**
     * Receives the camera target, in degrees, when the confirm button is pressed.
     */
    public interface LocationSelectedListener {
        void onLocationSelected(double Lat, double lon);
    }

    /**
     * Stores every argument as given; none is checked for null.
     */
    public LocationPickerFragment(String title, LocationObject initialLocation, LocationObject markerLocation, boolean hideMarkers, LocationSelectedListener locationListener) {
        this.locationListener = locationListener;
        this.initialLocation = initialLocation;
        this.markerLocation = markerLocation;
        this.title = title;
        this.hideMarkers = hideMarkers;
    }

    /** Told the point picked, as a Geo attachment (the message id is 0: the point is in no message). */
    public interface LocationPickListener {
        void onLocationPicked(MessageMedia messageMedia, int messageId);
    }

    /**
     * The picker as mini-app buttons open it; the mode (3: a mini-app location) only names the
     * caller. The setters below give the map centre, the marked point, the title and the listener.
     */
    public LocationPickerFragment(int mode) {
        // Delegates with every value null and hideMarkers false, so the pin is shown in this mode;
        // mode itself is not stored.
        this(null, null, null, false, null);
    }

    /** Where the map opens; null opens on the device's last known location. */
    public void setMapLocation(LocationObject location) {
        this.initialLocation = location;
    }

    /** The point marked on the map; null marks none. */
    public void setPointerLocation(LocationObject location) {
        this.markerLocation = location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shows the location a message carries: the map opens on it with it marked, titled with the
     * sender's name.
     */
    public void showMessage(MessageItem messageItem, Object unused) {
        // A null item or message leaves every field unchanged.
        if (messageItem == null || messageItem.message == null) {
            return;
        }
        // Location and title are applied independently, so a message with an author but no
        // location changes only the title.
        if (messageItem.message.location != null) {
            this.initialLocation = messageItem.message.location;
            this.markerLocation = messageItem.message.location;
        }
        if (messageItem.message.auhtorAbsObject != null) {
            this.title = messageItem.message.auhtorAbsObject.title;
        }
    }

    /** The point confirmed with the bottom button goes to the listener as a Geo attachment. */
    public void setLocationPickListener(final LocationPickListener listener) {
        // Replaces any listener given to the constructor; a null argument clears it, leaving the
        // confirm button without a receiver.
        this.locationListener = listener == null ? null : new LocationSelectedListener() {
            @Override
            public void onLocationSelected(double lat, double lon) {
                MessageMedia media = new MessageMedia();
                media.type = MessageMedia.MediaType.Geo;
                media.geo = new LocationObject(lat, lon);
                listener.onLocationPicked(media, 0);
            }
        };
    }

    //region mapView

    private MapView mapView;
    /**
     * Null until onMapReady; the click handlers and lifecycle methods check it or catch exceptions
     * because they can run before then.
     */
    private GoogleMap googleMap;

    @SuppressLint("MissingPermission")
    private Location findLastLocation() {
        Location myLocation = null;
        try {
            // While googleMap is still null this throws a NullPointerException, which is swallowed
            // so the provider search is tried next.
            myLocation = googleMap.getMyLocation();
            if (myLocation != null) {
                return myLocation;
            }
        } catch (Exception e) {
        }
        try {
            LocationManager lm = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = lm.getProviders(true);
            Location l = null;
            // Walks the enabled providers from the last to the first and stops at the first one
            // with a fix, so a provider later in the list wins when several have one.
            for (int i = providers.size() - 1; i >= 0; i--) {
                l = lm.getLastKnownLocation(providers.get(i));
                if (l != null) {
                    myLocation = l;
                    getAppPreferences().setString(AppPreferences.Key.lastLocation, ApplicationLoader.getGson().toJson(new LocationObject(myLocation.getLatitude(), myLocation.getLongitude())));
                    return myLocation;
                }
            }
        } catch (Exception ignored) {
        }

        String lastLocationJson = getAppPreferences().getString(AppPreferences.Key.lastLocation, null);
        // A missing or empty stored value falls through to null.
        if (lastLocationJson != null && !lastLocationJson.isEmpty()) {
            LocationObject locationObject = ApplicationLoader.getGson().fromJson(lastLocationJson, LocationObject.class);
            myLocation = new Location("");
            myLocation.setLatitude(locationObject.latitude);
            myLocation.setLongitude(locationObject.longitude);
            return myLocation;
        }
        return null;
    }


    //endregion

    private boolean mapResumed;

    /**
     * Builds the screen inside frameLayout in z-order: the map at index 0 beneath everything, then
     * the pin, the cross, the locate button and the confirm bar on top. The map is only created
     * later, by the thread started at the end, so googleMap stays null for a while after this
     * returns.
     */
    private void setupMapView() {
        mapView = new MapView(getContext()) {

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Watches touches without consuming them, since the super result is returned, so
                // panning still reaches the map. Down lifts the pin 10 dp and fades the cross in;
                // up reverses both. Cancelling the running set first stops a quick tap from
                // leaving two sets animating the same properties.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (pinAnimatorSet != null) {
                        pinAnimatorSet.cancel();
                    }
                    pinAnimatorSet = new AnimatorSet();
                    pinAnimatorSet.setDuration(200);
                    pinAnimatorSet.playTogether(
                            ObjectAnimator.ofFloat(pinImage, "translationY", pinOffset + -AndroidUtilities.dp(10)),
                            ObjectAnimator.ofFloat(markerCloseImage, "alpha", 1.0f)
                    );
                    pinAnimatorSet.start();
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (pinAnimatorSet != null) {
                        pinAnimatorSet.cancel();
                    }
                    pinAnimatorSet = new AnimatorSet();
                    pinAnimatorSet.setDuration(200);
                    pinAnimatorSet.playTogether(
                            ObjectAnimator.ofFloat(pinImage, "translationY", pinOffset),
                            ObjectAnimator.ofFloat(markerCloseImage, "alpha", 0.0f)
                    );
                    pinAnimatorSet.start();
                }
                // Only the first move after the button was hidden fades it in; the flag stops a
                // new animator from starting on each move event.
                if (ev.getAction() == MotionEvent.ACTION_MOVE && !locateButtonVisible) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(200);
                    animatorSet.play(ObjectAnimator.ofFloat(locateButton, "alpha", 1.0f));
                    animatorSet.start();
                    locateButtonVisible = true;
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        // Index 0 places the map under every view added afterwards.
        frameLayout.addView(mapView, 0, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));

        //Map Pin
        pinImage = new ImageView(getContext());
        pinImage.setImageResource(R.drawable.map_pin);


        // With centre gravity, the 21 dp bottom margin raises the 42 dp pin by half its height, so
        // its bottom tip, not its middle, sits on the map centre where the 14 dp cross is centred.
        frameLayout.addView(pinImage, LayoutHelper.createFrameWithMargins(24, 42, Gravity.CENTER, 0, 0, 0, 21));

        markerCloseImage = new ImageView(getContext());
        markerCloseImage.setAlpha(0.0f);
        markerCloseImage.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("location_markerX"), PorterDuff.Mode.MULTIPLY));
        markerCloseImage.setImageResource(R.drawable.place_x);
        frameLayout.addView(markerCloseImage, LayoutHelper.createFrameWithMargins(14, 14, Gravity.CENTER, 0, 0, 0, 0));

        // Made INVISIBLE rather than GONE, and the touch animations still target them.
        if (hideMarkers) {
            markerCloseImage.setVisibility(View.INVISIBLE);
            pinImage.setVisibility(View.INVISIBLE);
        }


        // Locate button
        locateButton = new ImageView(getContext());
        // The circle is always 56 dp, but its frame is 60 dp below Lollipop, where the circle is
        // combined with a shadow drawable instead of using elevation.
        int currentLocationButtonSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 56 : 60;
        Drawable drawable = ThemeUtils.createCircleSelectorDrawable(AndroidUtilities.dp(56), ThemeUtils.getColor("profile_actionBackground"), ThemeUtils.getColor("profile_actionPressedBackground"));
        if (Build.VERSION.SDK_INT < 21) {
            Drawable shadowDrawable = getContext().getResources().getDrawable(R.drawable.floating_shadow_profile).mutate();
            shadowDrawable.setColorFilter(new PorterDuffColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY));
            drawable = new MelvavioRefreshEvent(shadowDrawable, drawable, 0, 0);
            ((MelvavioRefreshEvent) drawable).setIconSize(AndroidUtilities.dp(56), AndroidUtilities.dp(56));
        }
        locateButton.setBackground(drawable);
        locateButton.setImageResource(R.drawable.myloc_on);
        locateButton.setScaleType(ImageView.ScaleType.CENTER);
        locateButton.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("profile_actionIcon"), PorterDuff.Mode.MULTIPLY));
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator animator = new StateListAnimator();
            // Pressing raises the elevation from 2 dp to 4 dp and releasing lowers it back; the
            // oval outline gives the shadow the 56 dp circle's shape.
            animator.addState(new int[]{android.R.attr.state_pressed}, ObjectAnimator.ofFloat(locateButton, "translationZ", AndroidUtilities.dp(2), AndroidUtilities.dp(4)).setDuration(200));
            animator.addState(new int[]{}, ObjectAnimator.ofFloat(locateButton, "translationZ", AndroidUtilities.dp(4), AndroidUtilities.dp(2)).setDuration(200));
            locateButton.setStateListAnimator(animator);
            locateButton.setOutlineProvider(new ViewOutlineProvider() {
                @SuppressLint("NewApi")
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, AndroidUtilities.dp(56), AndroidUtilities.dp(56));
                }
            });
        }
        // 16 dp from the right and 72 dp from the bottom, above the 64 dp confirm bar.
        frameLayout.addView(locateButton, LayoutHelper.createFrameWithMargins(currentLocationButtonSize, currentLocationButtonSize, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 16, 72));
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs a chain of checks, each of which may show a dialog and stop: location
                // permission, then the system location mode, then whether GPS is on. Only when all
                // pass does it centre the camera on findLastLocation at zoom 15 and hide the
                // button. Below API 23 permissions are granted at install, so only newer versions
                // check; a missing coarse permission shows the settings dialog rather than asking
                // for it.
                if (Build.VERSION.SDK_INT >= 23) {
                    Activity parentActivity = getParentActivity();
                    if (parentActivity != null) {
                        if (parentActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            showPermissionDialog(false);
                            return;
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    try {
                        int mode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
                        // A mode that is neither high accuracy nor off, such as battery saving or
                        // device only, asks the user to switch; off falls through to the GPS check
                        // below.
                        if (mode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY && mode != Settings.Secure.LOCATION_MODE_OFF) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                            builder.setTitle(StringResources.getString("AppName", R.string.AppName));
                            builder.setMessage("روش مکان یابی را به دقت زیاد تغییر دهید");
                            builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getParentActivity() == null) {
                                        return;
                                    }
                                    // Starts the location settings through mainActivity, not
                                    // through the parent activity checked just above.
                                    ApplicationLoader.mainActivity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
                            builder.setNegativeButton(StringResources.getString("Cancel", R.string.Cancel), null);
                            showDialog(builder.create());
                            return;
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
                if (googleMap != null) {
                    // Turns on the map's my-location layer so googleMap.getMyLocation in
                    // findLastLocation can return a fix.
                    googleMap.setMyLocationEnabled(true);
                }
                if (getParentActivity() != null) {
                    try {
                        LocationManager lm = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
                        // GPS being off shows this dialog even when another provider has a fix;
                        // its enable button opens the same location settings screen.
                        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                            builder.setTitle(StringResources.getString("AppName", R.string.AppName));
                            builder.setMessage(StringResources.getString("GpsDisabledAlert", R.string.GpsDisabledAlert));
                            builder.setPositiveButton(StringResources.getString("ConnectingToProxyEnable", R.string.ConnectingToProxyEnable), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (getParentActivity() == null) {
                                        return;
                                    }
                                    try {
                                        getParentActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }
                            });
                            builder.setNegativeButton(StringResources.getString("Cancel", R.string.Cancel), null);
                            showDialog(builder.create());
                            return;
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
                Location lastLocation = findLastLocation();
                // When no location is known or the map is not ready, the tap ends here and the
                // button stays visible.
                if (lastLocation != null && googleMap != null) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(200);
                    animatorSet.play(ObjectAnimator.ofFloat(locateButton, "alpha", 0.0f));
                    animatorSet.start();
                    locateButtonVisible = false;
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15.0f));
                }
            }
        });

        ButtonItem buttonItem = new ButtonItem("باشه", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reads the camera target, the point under the pin, at the moment of the tap.
                    // The listener is called first, then the screen is closed, then the point is
                    // saved as the last location; an exception at any step skips the rest and is
                    // swallowed.
                    locationListener.onLocationSelected(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                    ApplicationLoader.mainActivity.onBackPressed();
                    getAppPreferences().setString(AppPreferences.Key.lastLocation, ApplicationLoader.getGson().toJson(new LocationObject(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude)));
                } catch (Exception ignored) {
                }
            }
        });


        BottomButtonBuilder buttonsView = new BottomButtonBuilder(getContext());

        BottomButtonBuilder.ButtonHolder buttonHolder = (BottomButtonBuilder.ButtonHolder) buttonsView.build(buttonItem);

        frameLayout.addView(buttonHolder.itemView, LayoutHelper.createFrameWithMargins(-1, 64, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

        // MapView.onCreate is first attempted off the UI thread with any failure ignored; the
        // creation, MapsInitializer and getMapAsync then run on the UI thread. The posted block
        // gives up if the map view is gone or the fragment has lost its activity in the meantime.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mapView.onCreate(null);
                } catch (Exception e) {
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mapView == null) {
                            return;
                        }
                        if (getParentActivity() == null) {
                            return;
                        }
                        try {
                            mapView.onCreate(null);
                            MapsInitializer.initialize(getParentActivity());
                            mapView.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    LocationPickerFragment.this.googleMap = googleMap;
                                    mapLoadedTrigger();
                                    // If onResume ran before the map was created, it skipped
                                    // mapView.onResume because mapCreated was false, so resume is
                                    // forwarded here once the map is ready.
                                    if (mapResumed) {
                                        mapView.onResume();
                                    }
                                }
                            });
                            // Set once getMapAsync has been requested, which is usually before
                            // onMapReady fires.
                            mapCreated = true;
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sets the opening camera. Without location permission it asks for fine location and opens on
     * the default centre at zoom 4; with permission it enables the my-location layer and, if
     * findLastLocation finds a point, opens there at zoom 15. An initialLocation then replaces the
     * centre but not the zoom, so with no known device position it opens on initialLocation at
     * zoom 4.
     */
    private void mapLoadedTrigger() {
        LatLng defaultLatLng = new LatLng(32.519195, 54.392208);// this is center of Iran
        int zoomLevel = 4;

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);

        // Permission counts as held when either fine or coarse location is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Requested through mainActivity; the camera still moves below without waiting for the
            // answer.
            ActivityCompat.requestPermissions(ApplicationLoader.mainActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 42523);
        } else {
            googleMap.setMyLocationEnabled(true);
            Location location = findLastLocation();
            if (location != null) {
                defaultLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                zoomLevel = 15;
            }
        }
        if (initialLocation != null) {
            defaultLatLng = new LatLng(initialLocation.latitude, initialLocation.longitude);
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(defaultLatLng, zoomLevel);
        // moveCamera jumps at once, unlike the animateCamera used by the locate button.
        googleMap.moveCamera(cameraUpdate);


        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Returning false lets the map handle a my-location button click in its default way.
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                return false;
            }
        });
        if (markerLocation != null) {
            // Added once per map load, with the default marker tinted azure.
            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .position(new LatLng(markerLocation.latitude, markerLocation.longitude))
                    .title("")
                    .snippet(""));
        }
    }


    private void requestLocationPermission() {
        // Only sets the action bar title from the title field, which may be null when no title was
        // given.
        actionBar.setTitle(title);
    }

    /**
     * request chooses between the two message texts; both dialogs offer to open this app's details
     * page in system settings, where the permission can be granted, and an OK button that only
     * closes.
     */
    private void showPermissionDialog(boolean request) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(StringResources.getString("AppName", R.string.AppName));
        if (request) {
            builder.setMessage(StringResources.formatString(R.string.PermissionNoLocationPosition, StringResources.getStringById(R.string.AppNameFarsi)));
        } else {
            builder.setMessage(StringResources.formatString(R.string.PermissionNoLocation, StringResources.getStringById(R.string.AppNameFarsi)));
        }
        builder.setNegativeButton(StringResources.getString("PermissionOpenSettings", R.string.PermissionOpenSettings), new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            public void onClick(DialogInterface dialog, int which) {
                if (getParentActivity() == null) {
                    return;
                }
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: scheme URI points the details screen at this app.
                    Uri uri = Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName());
                    intent.setData(uri);
                    getParentActivity().startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });
        builder.setPositiveButton(StringResources.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    @Override
    public void onFragmentDestroy() {
        // Saves the device position before tearing down the map: the map's own fix first, then the
        // enabled providers, with each failure swallowed.
        super.onFragmentDestroy();
        Location lastLocation = null;
        try {
            lastLocation = googleMap.getMyLocation();
        } catch (Exception e) {
        }
        if (lastLocation == null) {
            try {
                LocationManager lm = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = lm.getProviders(true);
                Location l = null;
                // This loop does not stop at a hit, so the last fix found, from the provider
                // earliest in the list, is kept, whereas findLastLocation stops at the first hit
                // from the end.
                for (int i = providers.size() - 1; i >= 0; i--) {
                    l = lm.getLastKnownLocation(providers.get(i));
                    if (l != null) {
                        lastLocation = l;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (lastLocation != null) {
            // Stored under the lastLocation preference, which findLastLocation reads.
            getAppPreferences().setString(AppPreferences.Key.lastLocation, ApplicationLoader.getGson().toJson(new LocationObject(lastLocation.getLatitude(), lastLocation.getLongitude())));
        }
        // The map view is destroyed after the last location has been read from googleMap, and only
        // once it was created (destroying a map never created fails).
        if (mapView != null && mapCreated) {
            mapView.onDestroy();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapView != null) {
                // Forwarded even before the map is created; any exception from the MapView is
                // ignored.
                mapView.onPause();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded only once the map is created; otherwise onMapReady does it by reading
        // mapResumed.
        if (mapView != null && mapCreated) {
            try {
                mapView.onResume();
            } catch (Throwable e) {
                // ignore
            }
        }
        // Recorded for onMapReady, which may run after this.
        mapResumed = true;
        if (googleMap != null) {
            try {
                // Re-enables the my-location layer when the screen returns; the call can throw
                // without location permission, and that is ignored.
                googleMap.setMyLocationEnabled(true);
            } catch (Exception e) {
            }
        }
        if (shouldRequestPermission && Build.VERSION.SDK_INT >= 23) {
            Activity parent = getParentActivity();
            if (parent != null) {
                // Cleared before the check, so one setting of the flag leads to at most one
                // request.
                shouldRequestPermission = false;
                if (parent.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    parent.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                }
            }
        }
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Swipe-back is turned off and the header hidden before any content is built.
        swipeBackEnabled = false;
        headerView.setVisibility(View.INVISIBLE);
        getFragmentView().setBackgroundColor(context.getResources().getColor(R.color.white));
        // The title is set first, then setupMapView adds all content to frameLayout.
        requestLocationPermission();
        setupMapView();
    }

    @Override
    public int getLayoutResourceId() {
        // The layout this screen inflates; setupMapView adds every view into its frameLayout.
        return R.layout.activity_presenter_base_with_just_fixed_framelayout;
    }
}
