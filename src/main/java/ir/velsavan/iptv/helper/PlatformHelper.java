/*
 * Builds the platform label for payment session requests from a fixed prefix and the device's
 * Android release string.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;
import android.os.Build;

/**
 * The platform name the servers are told with a payment session request: the system and its
 * version, for example "Android 14".
 */
public final class PlatformHelper {

    private PlatformHelper() {
    }

    public static String getPlatformName(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }
}
