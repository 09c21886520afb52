package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.melvavio.main.R;

import java.util.ArrayList;

import logging.ErrorLogger;

/**
 * Holds retry callbacks that failed for lack of network or a server error; both queue methods add
 * to one shared list.
 */
public class NetworkRetryQueue {
    static NetworkRetryQueue instance;
    ArrayList<RetryCallback> callbacks = new ArrayList<>();

    public static NetworkRetryQueue getInstance() {
        // Created lazily with no lock, so this assumes every caller is on the same thread.
        if (instance == null) {
            instance = new NetworkRetryQueue();
        }
        return instance;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    // Returns true as soon as any network reports connected; an empty or null list
                    // counts as offline.
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;
    }

    public void queueForInternet(Context context, RetryCallback retryCallback) {
        // The same callback can be added more than once, and nothing here ever removes it from the
        // list.
        callbacks.add(retryCallback);
        ErrorLogger.log("add to", "call back" + callbacks.size());
        // With a null context the callback is still queued and only the message is skipped.
        if (context != null) {
            showToast(context, context.getString(R.string.conneciton_internet_failed_message));
        }
    }

    public void queueForServer(Context context, RetryCallback retryCallback) {
        callbacks.add(retryCallback);
        ErrorLogger.log("add to", "call back" + callbacks.size());
        if (context != null) {
            showToast(context, context.getString(R.string.conneciton_server_failed_message));
        }
    }

    void showToast(Context context, String message) {
    }
}
