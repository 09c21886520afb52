package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import app.melvavio.main.R;

import java.util.ArrayList;

import ir.velsavan.iptv.helper.ToastHelper;
import logging.ErrorLogger;

/**
 * Holds retry callbacks that failed for lack of network or a server error; both queue methods add
 * to one shared list. When a network becomes available, every queued callback is retried once and
 * the list is emptied.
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
        // The same callback can be added more than once; the list is emptied when the network is
        // back.
        callbacks.add(retryCallback);
        retryWhenOnline(context);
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
        ToastHelper.show(context, message);
    }

    private boolean listening;

    /** Once, listens for a network with internet, and retries the queue whenever one comes up. */
    private void retryWhenOnline(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (listening || cm == null) {
            return;
        }
        listening = true;
        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                new Handler(Looper.getMainLooper()).post(NetworkRetryQueue.this::retryAll);
            }
        });
    }

    /** Retries every queued callback once, on the main thread, and empties the list. */
    void retryAll() {
        ArrayList<RetryCallback> queued = new ArrayList<>(callbacks);
        callbacks.clear();
        for (RetryCallback callback : queued) {
            callback.retry();
        }
    }
}
