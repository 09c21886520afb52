/*
 * Reads ANDROID_ID from the system's secure settings through the context's content resolver.
 */
package device;

import android.content.Context;
import android.provider.Settings;

/**
 * The id that names this device to the servers (payment sessions are tied to it): the system's
 * ANDROID_ID, or an empty string when the system gives none.
 */
public final class DeviceIdHelper {

    private DeviceIdHelper() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers never get null, so they can send the result without a check.
        return id != null ? id : "";
    }
}
