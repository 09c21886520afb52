/*
 * Checks a link's scheme against APP_SCHEME and, on a match, starts MainActivity with a view
 * intent carrying the link. The boolean result tells the caller whether it still has to open the
 * link itself.
 */
package deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.velsavan.iptv.activity.MainActivity;

/**
 * Decides whether a link belongs to the app itself. Such a link (scheme {@value #APP_SCHEME}) is
 * handed to the main screen to open in place; any other link is left to the caller, who sends it
 * to a browser.
 */
public final class UrlHelper {

    public static final String APP_SCHEME = "melvavio";

    private UrlHelper() {
    }

    /** Returns true when the link was the app's own and the main screen was asked to open it. */
    public static boolean handleDeepLink(Context context, Uri uri) {
        // The scheme comparison ignores case, and a link with no scheme never matches.
        if (context == null || uri == null || !APP_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (!(context instanceof android.app.Activity)) {
            // Android needs a new task to start an activity from a context that is not an
            // activity, such as a service or the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
