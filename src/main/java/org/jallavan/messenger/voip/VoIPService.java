/*
 * Keeps a static pointer to the running service, set in onCreate and cleared in onDestroy, so
 * other code reaches the call without binding. The two server-event methods act on groupCall: one
 * ends the call and stops the service, the other reloads its members.
 */
package org.jallavan.messenger.voip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jallavan.messenger.voip.ui.ChatCall;

/**
 * The background service that keeps the user in a group voice chat while screens come and go. It
 * holds the joined call; a running service is reachable through {@link #getSharedInstance()}, which
 * is null when the user is in no voice chat.
 */
public class VoIPService extends Service {

    private static volatile VoIPService sharedInstance;

    /** The group voice chat this service keeps the user in, or null. */
    public ChatCall groupCall;

    public static VoIPService getSharedInstance() {
        return sharedInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedInstance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared only while it still points here, so a newer instance created before this one's
        // destroy keeps its pointer.
        if (sharedInstance == this) {
            sharedInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The server says the voice chat is gone: the call is hung up, forgotten, and the service,
     * which has nothing left to keep, stops.
     */
    public void detectVoiceChatNotExist() {
        ChatCall call = groupCall;
        // The field is emptied before hangUp runs, so anything reading groupCall during the
        // hang-up already sees no call.
        groupCall = null;
        if (call != null) {
            call.hangUp();
        }
        stopSelf();
    }

    /**
     * The server no longer lists the user as joined: the participant list is loaded afresh and the
     * update polling, which stops with the old state, is started again from it.
     */
    public void reJoin() {
        ChatCall call = groupCall;
        if (call != null) {
            call.loadMembers(true);
        }
    }
}
