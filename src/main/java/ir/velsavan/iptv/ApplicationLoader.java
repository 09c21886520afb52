/*
 * Keeps process-wide state in static fields: onCreate stores the application context that
 * IntroData and isConnectedToWiFi read, so neither works before onCreate has run. getGson builds
 * one shared Gson on first use.
 */
package ir.velsavan.iptv;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.Gson;

import ir.velsavan.iptv.activity.MainActivity;

/**
 * The app's Application: holds the app context, the shown main screen and the one Gson that the
 * tree shares, so that code without a Context of its own can reach them.
 */
public class ApplicationLoader extends Application {

    /** The app context, set once the process starts. */
    public static volatile Context applicationContext;

    /** The main screen while it exists; MainActivity sets and clears it. */
    public static volatile MainActivity mainActivity;

    /**
     * Volatile so that a thread which sees it non-null also sees the finished Gson; only getGson
     * sets it.
     */
    private static volatile Gson gson;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }

    public static Gson getGson() {
        // Double-checked locking: the unlocked test skips the lock once the Gson exists, and the
        // locked test stops two racing threads from each making one.
        if (gson == null) {
            synchronized (ApplicationLoader.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }

    /** Whether the active network is Wi-Fi, which decides the auto-download rules. */
    public static boolean isConnectedToWiFi() {
        ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as not on Wi-Fi.
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
