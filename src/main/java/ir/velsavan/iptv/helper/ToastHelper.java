/*
 * Shows a short toast from any thread. Null or empty messages are dropped, a null context falls
 * back to the application context, and the toast is shown on the main looper. When the caller is
 * already on that looper it is shown at once; otherwise it is posted there. The other methods are
 * aliases of show, plus a canned request-failed message.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ir.velsavan.iptv.ApplicationLoader;

/**
 * Shows a short message to the user. Callers may be on any thread and may hold no screen (the
 * main screen may be gone), so the toast is shown on the main thread with the app context as a
 * fallback.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, final String message) {
        // An empty or null message shows nothing.
        if (message == null || message.isEmpty()) {
            return;
        }
        final Context target = context != null ? context : ApplicationLoader.applicationContext;
        // With no context passed and no application context set yet, nothing is shown.
        if (target == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(target, message, Toast.LENGTH_SHORT).show();
        } else {
            // Toasts must be created on a looper thread, so calls from worker threads are posted
            // to the main looper instead.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(target, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Shows the message with the app context (for callers that hold no screen). */
    public static void show(String message) {
        show(null, message);
    }

    /** The same as {@link #show(String)}. */
    public static void showToast(String message) {
        show(null, message);
    }

    /** The same as {@link #show(Context, String)}. */
    public static void showToast(Context context, String message) {
        show(context, message);
    }

    /** Tells the user that a request failed (no connection or no answer). */
    public static void showError() {
        Context context = ApplicationLoader.applicationContext;
        if (context != null) {
            // Shown only when the application context exists; otherwise the call is silent.
            show(context, context.getString(app.melvavio.main.R.string.mini_request_failed));
        }
    }
}
